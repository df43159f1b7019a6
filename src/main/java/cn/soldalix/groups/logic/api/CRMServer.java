/*
 * Addresses CRM records in three ways: an id or group number in the path, user ids, keywords and
 * page numbers in the query string, and whole objects as POST bodies. Two writes go to /base/group
 * and one read goes to /rest instead of /business/crm. Each method only builds a Retrofit Call,
 * and Retrofit leaves any null @Query value out of the URL.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ContactListResp;
import cn.soldalix.groups.logic.transport.data.ContactResp;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CriticalMissionList;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupMetaData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.data.SummaryResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * CRM calls: clients and their contacts, work sheets, schools and channels, contracts, projects,
 * products and summaries.
 */
public interface CRMServer {

    /**
     * page is a boxed Integer, so a null drops the page parameter while keyword and type are still
     * sent.
     */
    @GET("/business/crm/worksheet/search")
    Call<GroupClientsResp> queryWorksheetListByKeyword(@Query("keyword") String keyword, @Query("type") String type,
                                                       @Query("page") Integer page);

    /**
     * The edited client travels in the body and the editing userId in the query string of the same
     * POST.
     */
    @POST("/business/crm/client/edit")
    Call<GroupClientsResp> editClient(@Body ContactListResp client, @Query("userId") String userId);

    @POST("/business/crm/default/person/edit")
    Call<GroupClientsResp> editDefaultPerson(@Body GroupClientsResp clients);

    @GET("/business/crm/school/active")
    Call<CrmClientInfoResp> getSchoolActive(@Query("userId") String userId);

    /**
     * The Java name taskMsgId fills the {msgId} placeholder.
     */
    @GET("/business/crm/task/feedback/{msgId}")
    Call<CriticalMissionList> getImportantTaskFeelbacks(@Path("msgId") String taskMsgId);

    /**
     * schoolId is a boxed Long: with a null schoolId only keyword is sent, and a null keyword is
     * dropped as well.
     */
    @GET("/business/crm/client/list")
    Call<GroupClientsResp> getClientListByGroupNumber(@Query("keyword") String keyword, @Query("schoolId") Long schoolId);

    /**
     * Overloaded with the next method: this one puts the group number in the path and sends
     * workSheetId as a primitive long, so it is always present, even as 0.
     */
    @GET("/business/crm/client/info/{groupNumber}")
    Call<GroupClientsResp> getClientInfo(@Path("groupNumber") String groupNumber, @Query("workSheetId") long workSheetId);

    /**
     * Same Java name but another path: userId and clientId both go in the query string.
     */
    @GET("/business/crm/client/info")
    Call<GroupClientsResp> getClientInfo(@Query("userId") String userId, @Query("clientId") String clientId);

    /**
     * Deletion reads back a GroupResp rather than the GroupClientsResp of the edit calls.
     */
    @POST("/business/crm/client/delete")
    Call<GroupResp> deleteClient(@Body ContactListResp clients);

    /**
     * pageNo is a Long, unlike the Integer page of queryWorksheetListByKeyword.
     */
    @GET("/business/crm/school/search")
    Call<SchoolListResp> getSearchSchoolList(@Query("keyword") String keyword, @Query("pageNo") Long pageNo);

    @GET("/business/crm/inborrow/{groupNumber}")
    Call<ContractDetail> getInborrow(@Path("groupNumber") String groupNumber, @Query("userId") String userId);

    @GET("/business/crm/contract/user")
    Call<ContractResp> getCrmContractByUser(@Query("projectId") String projectId, @Query("groupNumber") String groupNumber);

    @GET("/business/crm/client/group/{groupNumber}")
    Call<CrmClientInfoResp> getCrmClientListByGroupNumber(@Path("groupNumber") String groupNumber);

    /**
     * All filters come from the map; a null key or value makes Retrofit throw while it builds the
     * request.
     */
    @GET("/business/crm/project/list")
    Call<ProjectResp> getCrmProjectList(@QueryMap Map<String, String> params);

    /**
     * Posts to /base/group rather than /business/crm; updateRelations sends the same GroupMetaData
     * type to a sibling path.
     */
    @POST("/base/group/metadata.json")
    Call<GroupClientsResp> updateMetaDatas(@Body GroupMetaData data);

    @GET("/business/crm/pes/schools")
    Call<GroupResp> getPesSchools(@QueryMap Map<String, String> params);

    @GET("/business/crm/client/list/all")
    Call<GroupResp> getClientList();

    @GET("/business/crm/contact/list/{groupNumber}")
    Call<GroupResp> getContactList(@Path("groupNumber") String groupNumber);

    @GET("/business/crm/channel/group/{groupNumber}")
    Call<SchoolListResp> getCrmChannelListByGroupNumber(@Path("groupNumber") String groupNumber);

    /**
     * Contacts are sent in a POST body of the same ContactListResp type that editClient and
     * deleteClient send.
     */
    @POST("/business/crm/contact/update")
    Call<GroupClientsResp> updateClientContacts(@Body ContactListResp contacts);

    @GET("/business/crm/client/active")
    Call<GroupClientsResp> getClientActiveList(@Query("userId") String userId);

    @GET("/business/crm/default/person/list")
    Call<GroupClientsResp> getDefaultPersonList(@Query("userId") String userId, @Query("type") String type);

    @POST("/base/group/relation.json")
    Call<GroupClientsResp> updateRelations(@Body GroupMetaData data);

    /**
     * Mixes a path value with map entries, and the map may not hold null keys or values.
     */
    @GET("/business/crm/contract/group/{groupNumber}")
    Call<ContractResp> getCrmContractListByGroupNumber(@Path("groupNumber") String groupNumber,
                                                       @QueryMap Map<String, String> params);

    /**
     * productId fills the path, and userId is a query value.
     */
    @GET("/business/crm/product/components/{productId}")
    Call<ContractDetail> getProductComponents(@Path("productId") String productId, @Query("userId") String userId);

    /**
     * The arguments come in the order userId, id, but id fills the path and userId goes into the
     * query string.
     */
    @GET("/business/crm/contract/modify/records/{id}")
    Call<GroupClientsResp> getContractModifyRecoreds(@Query("userId") String userId, @Path("id") String id);

    @GET("/business/crm/contact/client/{clientId}")
    Call<ContactResp> getCrmContactByClientId(@Path("clientId") String clientId);

    /**
     * inCache is a String sent as given, not a boolean.
     */
    @GET("/business/crm/group/list")
    Call<GroupResp> getCRMGroupList(@Query("userId") String userId, @Query("inCache") String inCache);

    @GET("/business/crm/channel/contact/{channelId}")
    Call<SchoolListResp> getCrmChannelContactByChannelId(@Path("channelId") String channelId);

    @GET("/business/crm/list/product/manage/{groupId}.json")
    Call<ContractDetail> getCRMProducts(@Path("groupId") String groupId);

    /**
     * Looks a project up by its message id; getCrmProjectDetailById below uses the project id, and
     * both reply with ProjectResp.
     */
    @GET("/business/crm/project/message/{msgId}")
    Call<ProjectResp> getCrmProjectDetailByMsgId(@Path("msgId") String msgId);

    @GET("/business/crm/contract/list/{contractId}")
    Call<ContractResp> getContractList(@Path("contractId") String contractId);

    @GET("/business/crm/project/detail/{projectId}")
    Call<ProjectResp> getCrmProjectDetailById(@Path("projectId") String projectId);

    /**
     * The four summary calls share SummaryResp and differ only in which id fills the path; the
     * list call takes a group number instead.
     */
    @GET("/business/crm/summary/client/{clientId}")
    Call<SummaryResp> getCrmClientSummary(@Path("clientId") String clientId);

    @GET("/business/crm/summary/channel/{channelId}")
    Call<SummaryResp> getCrmChannelSummary(@Path("channelId") String channelId);

    @GET("/business/crm/summary/contract/{contractId}")
    Call<SummaryResp> getCrmContractSummary(@Path("contractId") String contractId);

    @GET("/business/crm/summary/list/{groupNumber}")
    Call<SummaryResp> getCrmSummaryList(@Path("groupNumber") String groupNumber);

    /** How active a client's people were (last week and in total). */
    @GET("/rest/crm/client/reach/{clientId}.json")
    Call<cn.soldalix.groups.logic.transport.data.GroupClientsResp> getClientReach(@Path("clientId") String clientId);
}
