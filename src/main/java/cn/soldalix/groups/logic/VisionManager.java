/*
 * Wraps VVisionServer calls for monitoring places, devices, recordings, replies, tour classrooms
 * and protocol accounts. Each call is queued on httpEngine and tagged with a request id between
 * 65537 and 65556. Every method passes the manager itself and the caller's listener to enqueue.
 * The class declares no onResponse, so any handling through `this` comes from ServiceRequestBase.
 * Only queryReplys attaches request data, and the two place-detail methods share id 65539.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VVisionServer;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyRequest;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;

import java.util.HashMap;
import java.util.Map;

public class VisionManager extends ServiceRequestBase {
    private final VVisionServer visionServer;

    public VisionManager(Context context) {
        super(context);
        visionServer = createServer(VVisionServer.class);
    }

    /**
     * 获取授权的监控列表
     *
     * @param responseListener 回调接口
     */
    public void loadUserRecordList(int pageNo, Response.ResponseListener responseListener) {
        // pageNo goes straight into the server call with no range check, so paging state stays
        // with the caller.
        Request reqApi = new Request(65541);
        httpEngine.enqueue(visionServer.getUserRecordList(pageNo), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 提交评论或回复
     */
    public void submitReply(Reply reply, WeakRefResponseListener responseListener) {
        // The Reply is wrapped in a new ReplyRequest body; this method's listener parameter is
        // typed WeakRefResponseListener, unlike the others here.
        Request reqApi = new Request(65556);
        ReplyRequest body = new ReplyRequest();
        body.setReply(reply);
        httpEngine.enqueue(visionServer.reply(body), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 添加点位
     *
     * @param vVisionResp      默认解析类
     * @param responseListener 回调接口
     */
    public void addVisionPlace(VVisionResp vVisionResp, Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(65537);

        httpEngine.enqueue(visionServer.addVisionPlace(vVisionResp), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 获取录制结束的监控图
     *
     * @param placeId          学校或班级ID
     * @param responseListener 回调接口
     */
    public void getMonitoringDateList(String placeId, int pageNo, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65542);
        httpEngine.enqueue(visionServer.getMonitoringDateList(placeId, pageNo), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 获取点位数据
     *
     * @param pId              上级ID学校ID
     * @param responseListener 回调接口
     */
    public void getVisionPlaceList(String pId, Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(65538);
        httpEngine.enqueue(visionServer.getVisionPlaceList(pId), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 围观详情-回复列表
     */
    public void queryReplys(String appId, Long id, String queryType, Response.ResponseListener responseListener) {
        // id and queryType enter the map only when non-null, so a null id is simply left out of
        // the query; queryType is also kept as request data.
        Request reqApi = new Request(65552);
        Map<String, String> params = new HashMap<>();
        if (id != null) {
            params.put("id", String.valueOf(id));
        }
        if (queryType != null) {
            params.put("queryType", queryType);
        }
        reqApi.setData(queryType);
        httpEngine.enqueue(visionServer.queryReplys(appId, params), this.getContext(), reqApi, this, responseListener);
    }


    /**
     * 获取监控录像列表
     */
    public void getMonitoringFootageList(String schoolId, String startTime, String endTime, Response.ResponseListener responseListener) {
        // All three keys are put even when a value is null, since HashMap accepts null values.
        Request reqApi = new Request(65544);
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", schoolId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        httpEngine.enqueue(visionServer.getMonitoringFootageList(params), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 添加记录
     *
     * @param vVisionResp      默认解析类
     * @param responseListener 回调接口
     */
    public void saveRecord(VVisionResp vVisionResp, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65546);
        httpEngine.enqueue(visionServer.saveRecord(vVisionResp), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 获取点位设备列表，按点位ID查询
     *
     * @param placeId          点位ID
     * @param responseListener 回调接口
     */
    public void getVisionPlaceDetail(String placeId, Response.ResponseListener responseListener) {
        // Shares id 65539 and the server method with getVisionPlaceDetailByGroup; only the map key
        // differs, "placeId" here and "groupId" there, so the two replies cannot be told apart by
        // request id alone.
        Request reqApi = new Request();
        reqApi.setRequestId(65539);
        Map<String, String> splist = new HashMap<>(1);
        splist.put("placeId", placeId);
        httpEngine.enqueue(visionServer.getVisionPlaceDetail(splist), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 添加协议账号
     *
     * @param vVisionResp      默认解析类
     * @param responseListener 回调接口
     */
    public void addProtocolAccount(VVisionResp vVisionResp, Response.ResponseListener responseListener) {
        // Sends the whole VVisionResp as the body, as addVisionPlace and saveRecord do.
        Request reqApi = new Request(65555);
        httpEngine.enqueue(visionServer.addProtocolAccount(vVisionResp), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 获取点位设备列表，按群组ID查询
     *
     * @param groupId       群组ID
     * @param settingResult 回调接口
     */
    public void getVisionPlaceDetailByGroup(String groupId, Response.ResponseListener settingResult) {
        Request reqApi = new Request();
        reqApi.setRequestId(65539);
        Map<String, String> splist = new HashMap<>(1);
        splist.put("groupId", groupId);
        httpEngine.enqueue(visionServer.getVisionPlaceDetail(splist), this.getContext(), reqApi, this, settingResult);
    }


    public void getAllBindVisionDeviceList(String pid, Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(65540);
        httpEngine.enqueue(visionServer.getAllBindVisionDeviceList(pid), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 获取控制台设置
     *
     * @param appId            学生或App应用id
     * @param responseListener 回调接口
     */
    public void getConsoleSetting(String appId, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65547);
        httpEngine.enqueue(visionServer.getConsoleSetting(appId), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 根据互动课室获取课室详情
     */
    public void getTourClassRoomDetail(String roomId, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65551);
        httpEngine.enqueue(visionServer.getTourClassRoomDetail(roomId), this.getContext(), reqApi, this, responseListener);
    }


    /**
     * 获取课程详情
     *
     * @param templateId       课程ID
     * @param responseListener 回调接口
     */
    public void queryTourClassTemplateDetail(String templateId, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65550);
        httpEngine.enqueue(visionServer.queryTourClassTemplateDetail(templateId), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 获取教室下获取群组列表
     *
     * @param roomId 课室id
     */
    public void getTourClassRoomGroups(String roomId, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65548);
        httpEngine.enqueue(visionServer.getTourClassRoomGroups(roomId), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 获取课程列表
     */
    public void queryTourClassTemplates(String schoolId, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65549);
        // The second argument is a fixed string, the same for every school.
        httpEngine.enqueue(visionServer.queryTourClassTemplates(schoolId, "1286"), this.getContext(), reqApi, this, responseListener);
    }

    /**
     * 根据点位查询观众
     * @param placeId          点位ID
     * @param responseListener 回调接口
     */
    public void queryAudience(String placeId, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65553);
        httpEngine.enqueue(visionServer.queryAudience(placeId), this.getContext(), reqApi, this, responseListener);

    }

    /**
     * 根据学校班级查询协议账号
     * @param groupId          学校或班级ID
     * @param responseListener 回调接口
     */
    public void loadProtocolAccount(String groupId, Response.ResponseListener responseListener) {
        Request reqApi = new Request(65554);
        // groupId is passed to the server unchanged; id 65554 is the read-side counterpart of
        // 65555 used by addProtocolAccount.
        httpEngine.enqueue(visionServer.getProtocolAccount(groupId), this.getContext(), reqApi, this, responseListener);
    }

}
