/*
 * Wraps a Retrofit CRM service. Each public method builds a Call, tags it with a Request whose
 * numeric id and attached data describe the query, and enqueues it on httpEngine together with
 * this manager and the caller's listener. When a reply arrives, onResponse switches on that id and
 * reads the attached data back. For replies with code 1 it stores the result through GroupManager,
 * Utility.saveContentToCache or CrmTimestampStore, or it sends a local broadcast. Cache keys come
 * from buildCrmFileKey or getContactsTableName, so the fields a request method puts in its data
 * must match what its case in onResponse reads.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.CRMServer;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.GroupMetaData;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.ContactListResp;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.ContactResp;
import cn.soldalix.groups.logic.transport.data.SummaryResp;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.transport.http.base.WrapperResponseListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Extends ServiceRequestBase, which supplies httpEngine, getContext and createServer. Implementing
 * ResponseListener lets this manager be passed as the internal listener on every enqueue, so
 * onResponse sees every reply tagged with the ids set below.
 */
public class CRMManager extends ServiceRequestBase implements ResponseListener {

	/**
	 * Service proxy built once in the constructor; every request method calls it to create a fresh
	 * Call, so one manager can issue any number of requests.
	 */
	private CRMServer crmServer;

	public CRMManager(Context context){
	    super(context);
		// Runs after super(context) so the inherited factory is ready; crmServer is never
		// reassigned afterwards.
		crmServer = createServer(CRMServer.class);
	}

	/**
	 * Builds the cache table name used by case 3842, for example ("u1", "g9") gives
	 * "u1_g9_contacts". String.format writes a null argument as the text "null" rather than
	 * failing.
	 */
	public static String getContactsTableName(String userId, String groupNumber) {
        return String.format("%s_%s_contacts", userId, groupNumber);
    }

    /**
     * Joins up to seven tags into a cache key in a fixed order, each after its own prefix: u_, g_,
     * t_, cl_, ch_, m_, p_. Null or empty tags are skipped, and no separator follows a value. For
     * example ("7", "42", "", null, null, null, "p1") gives "crm_file_u_7g_42p_p1".
     */
    public static String buildCrmFileKey(String tag1, String tag2, String tag3, String tag4, String tag5,
                                         String tag6, String tag7) {
        StringBuilder b = new StringBuilder();
        // The base prefix is always written, so a call with every tag null or empty returns just
        // "crm_file_".
        b.append("crm_file_");
        if (!StringUtils.isEmpty(tag1)) {
            b.append("u_").append(tag1);
        }
        if (!StringUtils.isEmpty(tag2)) {
            b.append("g_").append(tag2);
        }
        if (!StringUtils.isEmpty(tag3)) {
            b.append("t_").append(tag3);
        }
        if (!StringUtils.isEmpty(tag4)) {
            b.append("cl_").append(tag4);
        }

		if (!StringUtils.isEmpty(tag5)) {
			b.append("ch_").append(tag5);
		}

		if (!StringUtils.isEmpty(tag6)) {
			b.append("m_").append(tag6);
		}

		if (!StringUtils.isEmpty(tag7)) {
			b.append("p_").append(tag7);
		}
        return b.toString();
    }

    /**
     * Must receive the same receiver instance that registerLocalReceiver was given, since
     * LocalBroadcastManager matches receivers by instance.
     */
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Receivers registered here get only intents sent through LocalBroadcastManager in this
     * process, such as the one sendLocalBroadcast emits from case 3845.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Delivers the intent only to receivers registered through LocalBroadcastManager, not to
     * system-wide receivers.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

	/**
	 * 根据类型获取客户资料
	 * @param userId 用户id
	 * @param keyword 关键字
	 * @param type 标签类型
	 * @param page 分页
	 * @param listener 回调
	 */
	public Call<GroupClientsResp> queryWorksheetListByKeyword(String userId, String keyword, String type, String schoolId, String progressType,
															  Integer page, ResponseListener listener){
		Request request = new Request();
		// onResponse has no case for 3868, which getContractModifyRecords also uses, so the data
		// attached below is not read in this class and nothing is cached.
		request.setRequestId(3868);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		// The active flag is set to false explicitly, matching the other request methods whose
		// results are not cached.
		rData.setActive(false);
		rData.setType(progressType);
		// The schoolId argument is stored in the groupNumber slot of the carrier; keyword, type
		// and page go only to the server call.
		rData.setGroupNumber(schoolId);
		request.setData(rData);
		Call<GroupClientsResp> call = crmServer.queryWorksheetListByKeyword(keyword, type, page);
		httpEngine.enqueue(call, getContext(), request, this, listener);
		// Returns the Call so the caller keeps a handle to the running request.
		return call;
	}

	public void syncGroupInfo(GroupInfo groupInfo, String userId, ResponseListener listener) {
		GroupManager manager = new GroupManager(getContext());
		// Delegates the upload to a new GroupManager using request id 3841. The wrapper combines
		// this manager with the caller's listener, and case 3841 expects the request data to be a
		// String user id.
		manager.addGroupInfo(3841, groupInfo, userId, new WrapperResponseListener(this, listener));

	}

    public void editClient(ContactListResp contactListResp, String groupNumber, String userId, ResponseListener listener){
        Request request = new Request();
        // Shares id 3841 with syncGroupInfo, so a successful reply goes through the same
        // saveGroupInfosDefault call with its fourth argument false.
        request.setRequestId(3841);
        // The groupNumber, not userId, is attached here, so case 3841 passes groupNumber in the
        // user-id position when it saves; userId goes only to the server call.
        request.setData(groupNumber);
        Call<GroupClientsResp> call = crmServer.editClient(contactListResp, userId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

	/**
	 * 编辑默认关注人
	 * @param clientsResp
	 * @param listener
	 */
	public void editDefaultPerson(GroupClientsResp clientsResp, ResponseListener listener){
		// Uses the Request constructor that takes the id directly. onResponse has no case for
		// 3873, so nothing is cached for this call.
		Request request = new Request(3873);
		this.httpEngine.enqueue(this.crmServer.editDefaultPerson(clientsResp), this.getContext(), request, this, listener);
	}

	/**
	 * 根据用户Id 获取地区群列表
	 * @param userId
	 * @param listener
	 */
	public void getSchoolActive(String userId, ResponseListener listener) {
		Request request = new Request();
		// No case in onResponse handles 3863, so the result reaches only the listeners httpEngine
		// invokes.
		request.setRequestId(3863);
		this.httpEngine.enqueue(this.crmServer.getSchoolActive(userId), this.getContext(), request, this, listener);
	}

	/**
	 * 获取重点工作反馈数据
	 * @param taskMsgId 重点工作消息id
	 * @param wrl
	 */
	public void getImportantTaskFeedbacks(String taskMsgId, WeakRefResponseListener wrl) {
		Request request = new Request();
		request.setRequestId(3875);
		// The weak-reference listener is passed where other methods pass a plain listener; id 3875
		// has no case in onResponse.
		this.httpEngine.enqueue(crmServer.getImportantTaskFeelbacks(taskMsgId), this.getContext(), request, this, wrl);

	}

	/**
	 * 根据公众号拉取服务数据
	 * @param keyword
	 * @param schoolId
	 * @param userId
	 * @param listener
	 */
	public void getClientListByGroupNumber(String keyword,Long schoolId, String userId,ResponseListener listener){
		Request request = new Request();
		request.setRequestId(3846);
		SimpleRequestData rData = new SimpleRequestData();
		// userId is stored in the groupNumber slot because case 3846 reads it from there as the
		// owner for both the group save and the timestamp.
		rData.setGroupNumber(userId);
		// The keyword doubles as the key under which case 3846 saves the sync timestamp.
		rData.setKeyword(keyword);
		// schoolId decides the save flag in case 3846: null or below 1 gives true, and a value
		// such as 5 gives false.
		rData.setSchoolId(schoolId);
		request.setData(rData);
		Call<GroupClientsResp> call = crmServer.getClientListByGroupNumber(keyword,schoolId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 获取某个客户信息
	 * @param id 唯一id
	 * @param groupNumber 公众号
	 * @param listener 回调
	 */
	public void getClientInfo(String groupNumber,String id, long workSheetId, ResponseListener listener){
		Request request = new Request();
		request.setRequestId(3847);
		// Only the id string is attached. Case 3847 casts it to String and passes it as the user
		// id to saveGroupInfos; groupNumber and workSheetId go only to the server.
		request.setData(id);
		Call<GroupClientsResp> call = crmServer.getClientInfo(groupNumber, workSheetId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 删除某个客户
	 * @param id 唯一id
	 * @param userId 用户id
	 * @param listener 回调
	 */
	public void deleteClient(String id, String userId,ResponseListener listener){
		Request request = new Request();
		request.setRequestId(3848);
		// Only clientNumber is set, so case 3848, which it shares with 3843, passes null for both
		// productId and groupNumber when saving.
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		request.setData(rData);
		ContactListResp contactListResp = new ContactListResp();
		GroupInfo clients = new GroupInfo();
        // Long.parseLong throws NumberFormatException for a null or non-numeric id. That happens
        // here, before anything is enqueued, whereas exitClient catches the same failure.
        clients.setId(Long.valueOf(Long.parseLong(id)));
        // The single client entry carries status "d" and the parsed id; the list is sized for
        // exactly one element.
        clients.setStatus("d");
        ArrayList<GroupInfo> arrayList = new ArrayList<>(1);
        arrayList.add(clients);
        contactListResp.setClients(arrayList);
		this.httpEngine.enqueue(crmServer.deleteClient(contactListResp), this.getContext(), request, this, listener);
	}

	/**
	 * 搜索学校列表
	 * @param keyWord 关键字
	 * @param group_number  群号
	 */
	public void getSearchSchoolList(String keyWord, String group_number, Long pageNo, ResponseListener listener){
		Request request = new Request();
		request.setRequestId(3849);
		SimpleRequestData rData = new SimpleRequestData();
		// Case 3849 builds its key from these two fields in the order (groupNumber, keyword),
		// giving "crm_file_u_<group_number>g_<keyWord>" saved under group_number.
		rData.setKeyword(keyWord);
		rData.setGroupNumber(group_number);
		request.setData(rData);
		// pageNo goes only to the server call and is not part of the cache key, so results for
		// different pages of one keyword are saved under the same key.
		Call<SchoolListResp> call = crmServer.getSearchSchoolList(keyWord, pageNo);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 查询可以挪用的合同
	 * @param userId 用户ID
	 * @param groupNumber 群号
     */
	public void getInborrow(String userId, String groupNumber, String type, ResponseListener listener){
		Request request = new Request();
		request.setRequestId(3864);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		rData.setGroupNumber(groupNumber);
		// Case 3864 caches under u_userId, g_groupNumber, t_type. It does not check the active
		// flag, which this method never sets.
		rData.setType(type);
		request.setData(rData);
		// The server receives groupNumber first and then userId, the reverse of this method's
		// parameter order.
		Call<ContractDetail> call = crmServer.getInborrow(groupNumber, userId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

    /**
     * 根据客户id/项目Id获取合同列表
     * @param groupNumber 公众号
     * @param projectId 项目id
     */
	public void getCrmContractByUser(String userId, String projectId, String groupNumber, String type,
			boolean inCache, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3860);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		rData.setGroupNumber(groupNumber);
		// projectId becomes the p_ tag of the cache key in case 3860. For example userId "7",
		// groupNumber "g", type "a", projectId "9" gives "crm_file_u_7g_gt_ap_9".
		rData.setProjectId(projectId);
		rData.setType(type);
		// inCache is stored as the active flag; cases 3853 and 3860 cache only when it is true.
		rData.setActive(inCache);
		request.setData(rData);
		// userId and type are not sent to the server; they are used only to build the cache key.
		Call<ContractResp> call = crmServer.getCrmContractByUser(projectId, groupNumber);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	public void getCrmClientListByGroupNumber(String userId, String groupNumber, String type,
			boolean inCache, ResponseListener listener) {
		Request request = new Request();
		// Case 3851 caches only when inCache is true, under u_userId, g_groupNumber, t_type.
		request.setRequestId(3851);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		rData.setGroupNumber(groupNumber);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		Call<CrmClientInfoResp> call = crmServer.getCrmClientListByGroupNumber(groupNumber);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}


    /**
     * 客户/渠道项目列表接口
     * @param type 请求的类型
     * @param userId 用户id
     * @param listener 回调
     */
	public void getCrmProjectList(String userId, Map<String,String> params, String type,
			boolean inCache, boolean canRange, ResponseListener listener) {
		Request request = new Request();
		// With canRange true the id is 10497, which has no case in onResponse, so the result is
		// never cached even when inCache is true.
		request.setRequestId(canRange ? 10497 : 3856);
		ClientRequestData rData = new ClientRequestData();
		// For 3856, case 3856/3857 builds the key from userId and type only, because clientId and
		// msgId are left unset here.
		rData.setClientNumber(userId);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		// All query values come from the params map; userId and type are used only for caching.
		Call<ProjectResp> call = crmServer.getCrmProjectList(params);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 更新客户字段信息
	 * @param metaDatas 字段信息
	 * @param groupNumber 公众号
	 * @param userId 用户id
	 * @param listenner 回调
	 */
	public void updateMetaDatas(ArrayList<MetaData> metaDatas, String groupNumber,String userId,ResponseListener listenner){
		Request request = new Request();
		request.setRequestId(3843);
		ClientRequestData rData = new ClientRequestData();
		rData.setGroupNumber(groupNumber);
		rData.setClientNumber(userId);
		// The first element's metaType becomes the productId that case 3843 passes to
		// saveGroupInfos. An empty list throws IndexOutOfBoundsException here, before enqueue.
		rData.setProductId(metaDatas.get(0).getMetaType());
		request.setData(rData);
		// The list is wrapped in a GroupMetaData body rather than sent directly.
		GroupMetaData gmData = new GroupMetaData();
		gmData.setMetaDatas(metaDatas);
		this.httpEngine.enqueue(crmServer.updateMetaDatas(gmData), this.getContext(), request, this, listenner);
	}

	public void getPesSchools(Map<String, String> params, ResponseListener listener) {
		// Id 3874 has no case in onResponse, so this result is not cached here.
		Request request = new Request(3874);
		this.httpEngine.enqueue(crmServer.getPesSchools(params), this.getContext(), request, this, listener);
	}

    /**
     * 获取客户列表
     * @param userId 用户id
     * @param listener 回调
     */
	public void getClientList(String userId,ResponseListener listener){
        Request request = new Request();
        request.setRequestId(3840);
        // The plain userId string is attached because case 3840 casts the request data straight to
        // String.
        request.setData(userId);
        // The server call takes no arguments; userId is used only when saving the reply, with a
        // save flag of true.
        Call<GroupResp> call = crmServer.getClientList();
        this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
    }

    /**
     * 获取客户联系人
     * @param groupNumber 公众号
     * @param userId 用户id
     * @param listener 回调
     */
    public void getContactList(String groupNumber,String userId,ResponseListener listener){
        Request request = new Request();
        request.setRequestId(3842);
        ClientRequestData rData = new ClientRequestData();
        rData.setGroupNumber(groupNumber);
        // Case 3842 caches the reply under getContactsTableName(userId, groupNumber), with userId
        // as the owner.
        rData.setClientNumber(userId);
        request.setData(rData);
        Call<GroupResp> call = crmServer.getContactList(groupNumber);
        this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
    }

	/**
	 * 获取客户信息（根据客户id）
	 * @param clentId 客户id
	 * @param userId 公众号id
	 */
	public void getClientInfoByGroup(String clentId, String userId, String keyword,
									 ResponseListener listener) {
		Request request = new Request();
		// Shares id 3847 with getClientInfo, so the same saveGroupInfos call runs with ":all" on
		// success.
		request.setRequestId(3847);
		// The keyword string is attached, so case 3847 passes the keyword in the user-id position
		// when saving.
		request.setData(keyword);
		// The service overload used here takes the client id as a String, unlike getClientInfo
		// which passes a long work-sheet id.
		Call<GroupClientsResp> call = crmServer.getClientInfo(userId, clentId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 获取渠道信息
	 * @param userId 用户id
	 * @param groupNumber 群号
	 */
	public void getCrmChannelListByGroupNumber(String userId, String groupNumber, String type,
                                               boolean inCache, ResponseListener listener) {
		Request request = new Request();
		// Case 3852 caches the SchoolListResp only when inCache is true, under u_userId,
		// g_groupNumber, t_type.
		request.setRequestId(3852);
		ClientRequestData rData = new ClientRequestData();
		rData.setGroupNumber(groupNumber);
		rData.setClientNumber(userId);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		Call<SchoolListResp> call = crmServer.getCrmChannelListByGroupNumber(groupNumber);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 更新客户联系人
	 * @param clentContacts 客户联系人
	 * @param groupNumber 公众号
	 * @param userId 用户id
	 */
	public void updateClientContacts(ArrayList<Contact> clentContacts,String groupNumber, String userId,ResponseListener listener) {
		Request request = new Request();
		// Shares id 3843 with updateMetaDatas but leaves productId unset, so case 3843 passes null
		// for it.
		request.setRequestId(3843);
		ClientRequestData rData = new ClientRequestData();
		rData.setGroupNumber(groupNumber);
		rData.setClientNumber(userId);
		request.setData(rData);
		ContactListResp contactListResp = new ContactListResp();
		// The contacts travel in a ContactListResp body, the same wrapper type editClient and
		// deleteClient send.
		contactListResp.setContacts(clentContacts);
		this.httpEngine.enqueue(crmServer.updateClientContacts(contactListResp), this.getContext(), request, this, listener);
	}

	/**
	 * 获取客户列表
	 * @param userId 用户id
	 */
	public void getClientActiveList(String userId, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3862);
		// A String is attached here, which is what lets the instanceof guard in case 3862 pass and
		// the reply get saved with a save flag of true.
		request.setData(userId);
		Call<GroupClientsResp> call = crmServer.getClientActiveList(userId);
		this.httpEngine.enqueue(call,this.getContext(),request,this,listener);
	}

	/**
	 * 获取关注人
	 * @param userId 用户id
	 */
	public void getDefaultPersonList(String userId,String type,ResponseListener listener){
		// Id 3872 has no case in onResponse, so the list is not cached here.
		Request request = new Request(3872);
		this.httpEngine.enqueue(this.crmServer.getDefaultPersonList(userId, type), this.getContext(), request, this, listener);
	}

	/**
	 * 退出客户
	 * @param id 唯一id
	 * @param groupNumber 公众号
	 * @param listener 回调
	 */
	public void exitClient(String id, String groupNumber,String userId,ResponseListener listener){
		Request request = new Request();
		request.setRequestId(3845);
		ClientRequestData rData = new ClientRequestData();
		rData.setGroupNumber(groupNumber);
		rData.setClientNumber(userId);
		request.setData(rData);
		ArrayList<GroupRelationInfo> groups = new ArrayList<>(1);
		GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
		groupRelationInfo.setStatus("d");
		// A non-numeric or null id is only logged. The relation is then still sent with status "d"
		// and the group id but without an id.
		try {
			groupRelationInfo.setId(Long.valueOf(Long.parseLong(id)));
		} catch (Exception e) {
			FileLogger.logError("CRMManager", "exitClient parseLong error", e);
		}
		// The relation's group id is the same groupNumber that case 3845 puts into the broadcast
		// extra.
		groupRelationInfo.setGroupId(groupNumber);
		groups.add(groupRelationInfo);

		GroupMetaData gmData = new GroupMetaData();
		gmData.setRelations(groups);
		// Goes through the same updateRelations endpoint as updateRelations, but under id 3845 so
		// a success triggers the exit broadcast instead.
		this.httpEngine.enqueue(crmServer.updateRelations(gmData), this.getContext(), request, this, listener);
	}

	/**
	 * 根据群号获取合同列表
	 * @param userId 用户id
	 * @param groupNumber 公众号
	 * @param type 类型
	 */
	public void getCrmContractListByGroupNumber(String userId, String groupNumber,
                                                String type, boolean inCache, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3853);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		rData.setGroupNumber(groupNumber);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		// The query map is left empty when type is null or empty, so the server then gets only
		// groupNumber.
		Map<String, String> params = new HashMap<>();
		if(!StringUtils.isEmpty(type)){
			params.put("type", type);
		}
		// Shares case 3853/3860 with getCrmContractByUser. projectId is never set here, so the
		// cache key has no p_ tag.
		Call<ContractResp> call = crmServer.getCrmContractListByGroupNumber(groupNumber, params);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

    /**
     * 更新父子关系
     * @param groups 父子关系信息
     * @param groupNumber 公众号
     * @param userId 用户id
     */
    public void updateRelations(ArrayList<GroupRelationInfo> groups,String groupNumber, String userId,ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(3844);
        ClientRequestData rData = new ClientRequestData();
        rData.setGroupNumber(groupNumber);
        rData.setClientNumber(userId);
        // The relations are also attached to the carrier, but no case in this class reads them,
        // and id 3844 has no case at all.
        rData.setRelations(groups);
        request.setData(rData);
        GroupMetaData gmData = new GroupMetaData();
	    gmData.setRelations(groups);
        this.httpEngine.enqueue(crmServer.updateRelations(gmData), this.getContext(), request, this, listener);
    }

    /**
     * 产品字段列表接口
     * @param productId 产品Id
     * @param listener 回调
     */
	public void getProductComponents(String productId,String userId, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3871);
		// Id 3871 has no case in onResponse, so this result is not cached here.
		this.httpEngine.enqueue(crmServer.getProductComponents(productId, userId), this.getContext(), request, this, listener);
	}

    /**
     * 获取变更记录
     * @param id id
     * @param userId 公众号id
     */
	public void getContractModifyRecords(String id,String userId, String type,ResponseListener listener) {
		Request request = new Request();
		// Uses id 3868 like queryWorksheetListByKeyword. The id goes in the keyword slot and type
		// in the groupNumber slot, and nothing in this class reads either.
		request.setRequestId(3868);
		SimpleRequestData rData = new SimpleRequestData();
		rData.setKeyword(id);
		rData.setGroupNumber(type);
		request.setData(rData);
		this.httpEngine.enqueue(this.crmServer.getContractModifyRecoreds(userId, id), this.getContext(), request, this, listener);
	}

	/**
	 * 根据客户id获取联系人
	 * @param userId 用户id
	 * @param clientId 客户id
	 * @param type 类型
     */
	public void getCrmContactByClientId(String userId, String clientId,
										String type, boolean inCache, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3854);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		// groupNumber is left unset, so case 3854 keys the cache on u_userId, t_type, cl_clientId
		// only.
		rData.setClientId(clientId);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		Call<ContactResp> call = crmServer.getCrmContactByClientId(clientId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}


    /**
     * 获取群成员列表
     * @param userId 用户id
     * @param inCache 是否获取缓存
     */
	public void getCRMGroupList(String userId,String inCache,ResponseListener listener) {
		Request request = new Request();
		// Here inCache is a String passed straight to the server; id 3870 has no case, so nothing
		// is cached locally.
		request.setRequestId(3870);
		this.httpEngine.enqueue(crmServer.getCRMGroupList(userId, inCache),this.getContext(),request,this,listener);
	}

	/**
	 * 根据渠道id获取联系人
	 * @param userId 用户id
	 * @param channelId 渠道id
	 * @param type 类型
	 */
	public void getCrmChannelContactByChannelId(String userId, String channelId,
                                                String type, boolean inCache, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3855);
		ClientRequestData rData = new ClientRequestData();
		// groupNumber is never set, so case 3855 builds the key from userId, type and the ch_
		// channel tag.
		rData.setChannelId(channelId);
		rData.setClientNumber(userId);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		Call<SchoolListResp> call = crmServer.getCrmChannelContactByChannelId(channelId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 获取各个产品数据
	 * @param groupId 客户id
	 * @param projectId 项目id
	 */
	public void getCRMProducts(String groupId, String projectId, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3866);
		SimpleRequestData rData = new SimpleRequestData();
		// The field names do not match the values: groupId sits in keyword and projectId in
		// groupNumber. Case 3866 therefore saves under owner projectId with key
		// "crm_file_u_<projectId>g_<groupId>".
		rData.setKeyword(groupId);
		rData.setGroupNumber(projectId);
		request.setData(rData);
		// Only groupId is sent to the server; projectId serves only as the cache owner and key
		// part.
		Call<ContractDetail> call = crmServer.getCRMProducts(groupId);
		this.httpEngine.enqueue(call,this.getContext(),request,this,listener);
	}

	/**
	 * 根据动态id获取项目详情
	 * @param userId 用户id
	 * @param msgId 动态id
	 */
	public void getCrmProjectDetailByMsgId(String userId, String msgId, String type,
			boolean inCache, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3857);
		ClientRequestData rData = new ClientRequestData();
		// msgId becomes the m_ tag in case 3857, for example "crm_file_u_7t_am_55" for userId "7",
		// type "a", msgId "55".
		rData.setMsgId(msgId);
		rData.setClientNumber(userId);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		Call<ProjectResp> call = crmServer.getCrmProjectDetailByMsgId(msgId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}


	/**
	 * 获取合同列表(合同总列表)
	 * @param contractId 合同id
	 * @param groupNumber 公众号id
     */
	public void getContractList(String contractId, String groupNumber, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3867);
		SimpleRequestData rData = new SimpleRequestData();
		// Case 3867 caches under owner groupNumber with key
		// "crm_file_u_<groupNumber>g_<contractId>".
		rData.setKeyword(contractId);
		rData.setGroupNumber(groupNumber);
		request.setData(rData);
		Call<ContractResp> call = crmServer.getContractList(contractId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 根据项目id获取项目详情
	 * @param userId 用户id
	 * @param projectId 项目id
	 * @param type 类型
	 */
	public void getCrmProjectDetailById(String userId, String projectId, String type,
			boolean inCache, ResponseListener listener) {
		Request request = new Request();
		// Shares id 3857 with getCrmProjectDetailByMsgId and stores projectId in the msgId slot.
		// Both methods therefore write keys of the form u_userId, t_type, m_value.
		request.setRequestId(3857);
		ClientRequestData rData = new ClientRequestData();
		rData.setMsgId(projectId);
		rData.setClientNumber(userId);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		Call<ProjectResp> call = crmServer.getCrmProjectDetailById(projectId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

    /**
     * 获取客户摘要
     * @param userId 用户id
     * @param clientId 客户id
     */
	public void getCrmClientSummary(String userId,  String clientId,
            String type, boolean inCache, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3858);
		ClientRequestData rData = new ClientRequestData();
		// The client id fills the cl_ tag of the key in case 3858, which separates it from channel
		// (ch_) and contract (m_) summaries sharing the same case.
		rData.setClientId(clientId);
		rData.setClientNumber(userId);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		Call<SummaryResp> call = crmServer.getCrmClientSummary(clientId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 根据渠道id获取渠道摘要
	 * @param userId 用户id
	 * @param channelId 渠道Id
	 */
	public void getCrmChannelSummary(String userId, String channelId, String type,
			boolean inCache, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3859);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		// channelId fills the ch_ tag in case 3859.
		rData.setChannelId(channelId);
		rData.setType(type);
		rData.setActive(inCache);
		request.setData(rData);
		Call<SummaryResp> call = crmServer.getCrmChannelSummary(channelId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 根据合同id获取摘要
	 * @param userId 用户id
	 * @param contractId 合同id
	 */
	public void getCrmContractSummary(String userId, String contractId, String type,
									  boolean inCache, ResponseListener listener) {
		Request request = new Request();
		request.setRequestId(3861);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		// contractId is stored in the msgId slot, so case 3861 keys it with the m_ tag.
		rData.setMsgId(contractId);
		rData.setActive(inCache);
		rData.setType(type);
		request.setData(rData);
		Call<SummaryResp> call = crmServer.getCrmContractSummary(contractId);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	/**
	 * 获取动态列表
	 * @param userId 用户id
	 * @param inCache 是否使用缓存
	 */
	public void getCrmSummaryList(String userId, String groupNumber,
            String type, boolean inCache, ResponseListener listener){
		Request request = new Request();
		request.setRequestId(3865);
		ClientRequestData rData = new ClientRequestData();
		rData.setClientNumber(userId);
		// Case 3865 caches only when inCache is true, under u_userId, g_groupNumber, t_type.
		rData.setActive(inCache);
		rData.setType(type);
		rData.setGroupNumber(groupNumber);
		request.setData(rData);
		Call<SummaryResp> call = crmServer.getCrmSummaryList(groupNumber);
		this.httpEngine.enqueue(call, this.getContext(), request, this, listener);
	}

	@Override
	public void onResponse(Response response) {
		// The base class handles the response before any caching below runs.
		super.onResponse(response);
		Request requestInfo = response.getRequestInfo();
		// Each case casts requestInfo.getData() to the type the matching request method attached.
		// Reusing an id with a different data type throws ClassCastException here, except in case
		// 3862, which checks first.
		switch (requestInfo.getRequestId()) {
            case 3840: {
                GroupResp resp = (GroupResp) response.getData();
                // A null body or a code other than 1 skips saving; code 1 is the only value
                // treated as success across every case.
                if (resp != null && resp.getCode() == 1) {
                    String userId = (String) requestInfo.getData();
                    // Differs from case 3841 only in the fourth argument, true here and false
                    // there.
                    GroupManager.saveGroupInfosDefault(getContext(), resp, userId, true, false, 1);
                }
                break;
            }
            case 3841: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // For editClient this string is actually the group number, since that is what
                    // editClient attaches.
                    String userId = (String) requestInfo.getData();
                    GroupManager.saveGroupInfosDefault(getContext(), resp, userId, false, false, 1);
                }
                break;
            }
            case 3842: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                    String userId = rData.getClientNumber();
                    String groupNumber = rData.getGroupNumber();
                    // Saved under the user as owner, in the table named by getContactsTableName,
                    // for example "u1_g9_contacts".
                    Utility.saveContentToCache(getContext(), userId, getContactsTableName(userId, groupNumber), resp);
                }
                break;
            }
            // Both ids attach ClientRequestData. deleteClient and updateClientContacts leave
            // productId null, and deleteClient also leaves groupNumber null.
            case 3843:
            case 3848: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                    String userId = rData.getClientNumber();
                    GroupManager.saveGroupInfos(getContext(), null, resp, userId, false, false, 1,
                            rData.getProductId(), rData.getGroupNumber(), null, null);
                }
                break;
            }
            case 3845: {
                GroupClientsResp resp = (GroupClientsResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // Receivers registered through registerLocalReceiver for this action get the
                    // affected group number in the "group_number" extra.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.EXIT_CLIENT");
                    intent.putExtra("group_number", ((ClientRequestData) requestInfo.getData()).getGroupNumber());
                    sendLocalBroadcast(getContext(), intent);
                }
                break;
            }
			case 3846: {
				GroupResp resp = (GroupResp) response.getData();
				if (resp != null && resp.getCode() == 1) {
					SimpleRequestData rData = (SimpleRequestData) requestInfo.getData();
					Long schoolId = rData.getSchoolId();
					String userId = rData.getGroupNumber();
					boolean save;
					// A missing or non-positive schoolId selects true: null, 0 or -1 give true,
					// and 5 gives false.
					if(schoolId == null || schoolId < 1) {
						save = true;
					} else {
						save = false;
					}
					// The timestamp is written only when saveGroupInfosDefault reports success, so
					// a failed save leaves the previous timestamp in place.
					if(GroupManager.saveGroupInfosDefault(getContext(), resp, userId, save, false, 1)){
						// 保存同步时间戳
						String key = rData.getKeyword();
						Long ts = resp.getTs();
						// A reply without a timestamp is recorded as 0, keyed by the request
						// keyword and owned by the user id from the groupNumber slot.
						CrmTimestampStore.saveTimestamp(getContext(), key, userId, ts != null ? ts : 0L);
					}
				}
				break;
			}
            case 3847: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // For getClientInfo this string is the client id, and for getClientInfoByGroup
                    // it is the keyword.
                    String userId = (String) requestInfo.getData();
                    GroupManager.saveGroupInfos(getContext(), null, resp, userId, false, false, 1, ":all", null, null, null);
                }
                break;
            }
			case 3849: {
				SchoolListResp resp = (SchoolListResp) response.getData();
                SimpleRequestData rData = (SimpleRequestData) requestInfo.getData();
                String keyword = rData.getKeyword();
                String groupNumber = rData.getGroupNumber();
				// Built from groupNumber then keyword, for example ("g1", "abc") gives
				// "crm_file_u_g1g_abc"; the key is computed even when the reply is not cached.
				String key = buildCrmFileKey(groupNumber, keyword, null, null, null, null, null);
				if (resp != null && resp.getCode() == 1) {
					Utility.saveContentToCache(getContext(), groupNumber, key, resp);
				}
				break;
			}
            case 3851: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                // The active flag carries the caller's inCache choice; when it is false the reply
                // is not cast or cached at all.
                if (rData.getActive()) {
                    CrmClientInfoResp resp = (CrmClientInfoResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = rData.getClientNumber();
                        Utility.saveContentToCache(getContext(), userId,
                                buildCrmFileKey(userId, rData.getGroupNumber(), rData.getType(), null, null, null, null), resp);
                    }
                }
                break;
            }
            case 3852: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                if (rData.getActive()) {
                    SchoolListResp resp = (SchoolListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = rData.getClientNumber();
                        Utility.saveContentToCache(getContext(), userId,
                                buildCrmFileKey(userId, rData.getGroupNumber(), rData.getType(), null, null, null, null), resp);
                    }
                }
                break;
            }
            case 3853:
            case 3860: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                if (rData.getActive()) {
                    ContractResp resp = (ContractResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = rData.getClientNumber();
                        Utility.saveContentToCache(getContext(), userId,
                                buildCrmFileKey(userId, rData.getGroupNumber(), rData.getType(), null, null, null,
                                        rData.getProjectId()), resp);
                    }
                }
                break;
            }
            case 3854: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                if (rData.getActive()) {
                    ContactResp resp = (ContactResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = rData.getClientNumber();
                        String clientId = rData.getClientId();
                        // groupNumber is skipped, giving for example "crm_file_u_7t_acl_c3".
                        Utility.saveContentToCache(getContext(), userId,
                                buildCrmFileKey(userId, null, rData.getType(), clientId, null, null, null), resp);
                    }
                }
                break;
            }
            case 3855: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                if (rData.getActive()) {
                    SchoolListResp resp = (SchoolListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = rData.getClientNumber();
						Utility.saveContentToCache(getContext(), userId,
                                buildCrmFileKey(userId, rData.getGroupNumber(), rData.getType(), null,
                                        rData.getChannelId(), null, null), resp);
                    }
                }
                break;
            }
            case 3856:
            case 3857: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                if (rData.getActive()) {
                    ProjectResp resp = (ProjectResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = rData.getClientNumber();
                        // For 3856 msgId is null, so the key is just u_userId and t_type. For 3857
                        // it holds either the message id or the project id.
                        String msgId = rData.getMsgId();
                        Utility.saveContentToCache(getContext(), userId, buildCrmFileKey(userId, null, rData.getType(),
                                rData.getClientId(), null, msgId, null), resp);
                    }
                }
                break;
            }
            case 3858:
            case 3859:
            case 3861: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                if (rData.getActive()) {
                    SummaryResp resp = (SummaryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = rData.getClientNumber();
                        // Each of the three sending methods sets only one of clientId, channelId
                        // and msgId, so the cl_, ch_ or m_ tag keeps their keys apart.
                        Utility.saveContentToCache(getContext(), userId, buildCrmFileKey(userId, null, rData.getType(),
                                rData.getClientId(), rData.getChannelId(), rData.getMsgId(), null), resp);
                    }
                }
                break;
            }
            case 3862: {
                GroupResp resp = (GroupResp) response.getData();
                // getClientReach reuses 3862 with SimpleRequestData, so this guard saves only
                // replies to getClientActiveList, which attaches a plain String.
                if (resp != null && resp.getCode() == 1 && requestInfo.getData() instanceof String) {
                    String userId = (String) requestInfo.getData();
                    GroupManager.saveGroupInfosDefault(getContext(), resp, userId, true, false, 1);
                }
                break;
            }
            case 3864: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                ContractDetail resp = (ContractDetail) response.getData();
                // Unlike the neighbouring cases there is no active check; any successful 3864
                // reply is cached.
                if (resp != null && resp.getCode() == 1) {
                    String userId = rData.getClientNumber();
                    String type = rData.getType();
                    Utility.saveContentToCache(getContext(), userId,
                            buildCrmFileKey(userId, rData.getGroupNumber(), type, null, null, null, null), resp);
                }
                break;
            }
            case 3865: {
                ClientRequestData rData = (ClientRequestData) requestInfo.getData();
                if (rData.getActive()) {
                    SummaryResp resp = (SummaryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = rData.getClientNumber();
                        Utility.saveContentToCache(getContext(), userId,
                                buildCrmFileKey(userId, rData.getGroupNumber(), rData.getType(), null, null, null, null), resp);
                    }
                }
                break;
            }
            case 3866: {
                ContractDetail resp = (ContractDetail) response.getData();
                SimpleRequestData rData = (SimpleRequestData) requestInfo.getData();
                String keyword = rData.getKeyword();
                String groupNumber = rData.getGroupNumber();
                // Owner and key both use the projectId held in groupNumber, with groupId as the g_
                // tag.
                String key = buildCrmFileKey(groupNumber, keyword, null, null, null, null, null);
                if (resp != null && resp.getCode() == 1) {
                    Utility.saveContentToCache(getContext(), groupNumber, key, resp);
                }
                break;
            }
			case 3867: {
			    ContractResp resp = (ContractResp) response.getData();
                SimpleRequestData rData = (SimpleRequestData) requestInfo.getData();
                String keyword = rData.getKeyword();
                String groupNumber = rData.getGroupNumber();
                // The contract id fills the g_ tag and the group number both the u_ tag and the
                // cache owner.
                String key = buildCrmFileKey(groupNumber, keyword, null, null, null, null, null);
                if (resp != null && resp.getCode() == 1) {
                    Utility.saveContentToCache(getContext(), groupNumber, key, resp);
                }
                break;
            }
            // Ids such as 3844, 3863, 3868, 3870 to 3875 and 10497 end here, so their replies are
            // not cached by this class.
            default:
                break;
		}
	}

	/**
	 * A non-static inner class, so instances exist only through a CRMManager. Its slots are reused
	 * with different meanings: groupNumber holds a user id, project id, type or group number
	 * depending on the caller, and keyword a search term or an id.
	 */
	public class SimpleRequestData {
		private String groupNumber;
		private String keyword;
		/**
		 * Read only by case 3846 to pick the save flag; a null value counts as "no school" there.
		 */
		private Long schoolId;

		public String getGroupNumber() {
			return groupNumber;
		}

		public void setSchoolId(Long schoolId) {
			this.schoolId = schoolId;
		}

		public void setGroupNumber(String groupNumber) {
			this.groupNumber = groupNumber;
		}

		public String getKeyword() {
			return this.keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public Long getSchoolId() {
			return schoolId;
		}
	}

	/**
	 * Carries the request context that the cached cases read back to build keys. msgId may hold a
	 * message, project or contract id, and active carries the caller's inCache choice.
	 */
	public class ClientRequestData{
		private String groupNumber;
		private String clientNumber;
		private String msgId;
        private String clientId;
        /**
         * Set only by updateRelations; no case in onResponse reads it.
         */
        private ArrayList<GroupRelationInfo> relations;
		private String productId;
		private String projectId;
        /**
         * Defaults to false, so requests that never call setActive are skipped by every case that
         * checks this flag.
         */
        private boolean active;
        private String type;
		private String channelId;

        /**
         * 获取Active
         */
        public boolean getActive() {
            // A primitive boolean, so the cases that check it can call it without a null check.
            return this.active;
        }

        /**
         * 获取TYPE
         */
        public String getType() {
            return this.type;
        }

        /**
         * 设置Type
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * 设置Active
         */
        public void setActive(boolean active) {
            this.active = active;
        }

		public String getGroupNumber() {
			return groupNumber;
		}

		public void setGroupNumber(String groupNumber) {
			this.groupNumber = groupNumber;
		}

        public void setRelations(ArrayList<GroupRelationInfo> relations) {
            this.relations = relations;
        }

		public String getClientNumber() {
			return clientNumber;
		}

		public void setClientNumber(String clientNumber) {
			this.clientNumber = clientNumber;
		}


		public ArrayList<GroupRelationInfo> getRelations(){
			return this.relations;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public String getMsgId() {
			return this.msgId;
		}

        /**
         * 设置clientId
         */
        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        /**
         * 获取clientId
         */
        public String getClientId() {
            return this.clientId;
        }

        /**
         * 设置channelId
         */
        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

		public String getChannelId() {
			return this.channelId;
		}

        /**
         * 设置productId
         */
        public void setProductId(String productId) {
            this.productId = productId;
        }

        /**
         * 获取productId
         */
        public String getProductId() {
            return this.productId;
        }

		/**
		 * 设置projectId
		 */
		public void setProjectId(String projectId) {
			this.projectId = projectId;
		}

		/**
		 * 获取projectId
		 */
		public String getProjectId() {
			return this.projectId;
		}
	}


	/** Loads how active a client's people were (request 3862, answered by a GroupClientsResp). */
	public void getClientReach(String clientId, ResponseListener listener) {
		Request request = new Request();
		// Shares id 3862 with getClientActiveList. Because SimpleRequestData is attached instead
		// of a String, the instanceof guard in case 3862 stops this reply from being saved.
		request.setRequestId(3862);
		SimpleRequestData rData = new SimpleRequestData();
		// The client id is kept in the keyword slot; it is sent to the server directly as well.
		rData.setKeyword(clientId);
		request.setData(rData);
		httpEngine.enqueue(crmServer.getClientReach(clientId), getContext(), request, this, listener);
	}
}
