/*
 * Builds the scan-related server calls and hands each to the shared httpEngine with a Request
 * tagged by a numeric id, passing this manager and the caller's listener together. That id is what
 * lets onResponse pick a matching case later. The only case acted on is 10753, the scan info
 * request, which caches a successful refreshed result under a key from buildScanFileKey. Other
 * results get no work here.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ScanServer;
import cn.soldalix.groups.logic.transport.data.ScanResp;
import cn.soldalix.groups.logic.transport.data.SurfaceData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.CallHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 扫码服务类
 */
public class ScanManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Created once in the constructor through createServer and used by every request method.
     */
    private ScanServer scanServer;

    public ScanManager(Context context) {
        super(context);
        scanServer = createServer(ScanServer.class);
    }


    /**
     * Carries scan info request context from requestScanInfo to onResponse. As a non-static inner
     * class, each instance holds a reference to its ScanManager. flag has no getter, so onResponse
     * reads the field directly.
     */
    public class ScanParams {
        private String fileId;
        private String scanId;
        private boolean flag;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public String getScanId() {
            return scanId;
        }

        public void setScanId(String scanId) {
            this.scanId = scanId;
        }
    }

    /**
     * 拼接ScanId
     */
    public static String buildScanFileKey(String userId, String scanId) {
        // Parts are concatenated with no separator after each value, so ("42", "9") gives
        // "scan_file_u_42f_9". An empty part is left out entirely, so both empty give just
        // "scan_file_".
        StringBuilder fileKey = new StringBuilder();
        fileKey.append("scan_file_");
        // UserId
        if (!StringUtils.isEmpty(userId)) {
            fileKey.append("u_").append(userId);
        }
        // ScanId
        if (!StringUtils.isEmpty(scanId)) {
            fileKey.append("f_").append(scanId);
        }
        return fileKey.toString();
    }

    public CallHolder requestQrCodeInfo(String type,String sessionId,long requestId,Response.ResponseListener listener) {
        // type goes under key "id" and sessionId under "userId"; an empty value is left out of the
        // map rather than sent blank.
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(type)){
            map.put("id",type);
        }
        if (!StringUtils.isEmpty(sessionId)){
            map.put("userId",sessionId);
        }

        Request request = new Request();
        request.setRequestId(10756);
        request.setData(requestId);
        Call<ScanResp> call = scanServer.getQRCodeInfo(map);
        httpEngine.enqueue(call,getContext(),request,this, listener);
        // Returns a holder around the same Call that was enqueued, giving the caller a handle on
        // it; no other request method here returns anything.
        return new CallHolder(call);
    }

    public void bindScreenPlace(ScanResp scan,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10761);
        httpEngine.enqueue(scanServer.bindVScreenPlace(scan),getContext(),request,this, listener);
    }

    public void requestScanAuthority( String sessionId,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10758);
        httpEngine.enqueue(scanServer.scanAuthority(sessionId),getContext(),request,this, listener);
    }

    public void confirmScan(String sessionId,String data,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10755);
        // data is attached only to the Request; the server call receives just sessionId.
        request.setData(data);
        httpEngine.enqueue(scanServer.confirmScan(sessionId),getContext(),request,this, listener);
    }

    public void requestScanInfo(String fileId,String scanId,boolean isRefresh,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10753);
        // ScanParams gets scanId as its fileId and fileId as its scanId. onResponse uses that
        // fileId as the cache owner id and as the key's "u_" part, so this mapping and the 10753
        // case must change together.
        ScanParams data = new ScanParams();
        data.setFileId(scanId);
        data.setScanId(fileId);
        data.setFlag(isRefresh);
        request.setData(data);
        httpEngine.enqueue(scanServer.getScanInfo(fileId),getContext(),request,this, listener);
    }

    public void requestScanDetail(String fileId,boolean isRefresh,Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        // fileId goes under "id" when not empty, and "flag" is added only for a refresh, holding
        // the ENABLED constant as a string. No ScanParams is attached, and 10757 has no onResponse
        // case, so nothing is cached for this request.
        if (!StringUtils.isEmpty(fileId)){
            params.put("id",fileId);
        }
        if (isRefresh){
            params.put("flag", String.valueOf(Constants.EnableFlag.ENABLED));
        }
        Request request = new Request();
        request.setRequestId(10757);
        httpEngine.enqueue(scanServer.getScankInfo(params),getContext(),request,this, listener);
    }

    public void requestCategoryList(String groupNumber,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10759);
        httpEngine.enqueue(scanServer.getVScreenCategoryList(groupNumber),getContext(),request,this, listener);
    }

    public void requestPlaceList(String groupNumber, String categoryId,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10760);
        // groupNumber is sent as "schoolId" and categoryId as "isShowTypeName"; empty values are
        // omitted.
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupNumber)){
            params.put("schoolId", groupNumber);
        }
        if (!StringUtils.isEmpty(categoryId)){
            params.put("isShowTypeName", categoryId);
        }
        httpEngine.enqueue(scanServer.getPlaceList(params),getContext(),request,this, listener);
    }

    public void requestManagerPassword(String groupSn, String pwd, Response.ResponseListener listener) {
        Request request = new Request();
        request.setData(groupSn);
        request.setRequestId(10762);
        // Only this method wraps the caller's listener in WeakRefResponseListener; groupSn is kept
        // as the Request data.
        httpEngine.enqueue(scanServer.getManagerPassword(groupSn, pwd),getContext(),request,this, new WeakRefResponseListener(listener));
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        // Dispatches on the id set by the request method; an id without a case is ignored here.
        switch (request.getRequestId()) {
            case 10753:
                // The cast holds because only requestScanInfo uses 10753, and it always attaches
                // ScanParams; reusing this id with other data would throw ClassCastException.
                ScanParams scanParams = (ScanParams) request.getData();
                if (scanParams.flag) {
                    SurfaceData res = (SurfaceData) response.getData();
                    // Only a non-null result with code 1 is cached; otherwise nothing is written,
                    // so earlier cached content is not overwritten.
                    if (res != null && res.getCode() == 1) {
                        String sessionId = scanParams.getFileId();
                        String fileName = buildScanFileKey(sessionId, scanParams.getScanId());
                        Utility.saveContentToCache(getContext(), sessionId, fileName, res);
                    }
                }
                break;
        }
    }

}
