/*
 * Requests province, city and district lists from the area service and caches successful,
 * non-empty results. Each query fills an AreaRequest with the caller's codes and tags a Request
 * with 1792, 1793 or 1794. It then enqueues the Retrofit call on httpEngine together with this
 * object and the caller's listener. The same Request comes back in onResponse, where the id picks
 * which list to check and the stored codes form the cache key. The codes in AreaRequest are used
 * only for that key; the service calls send only cityCode and lastTime.
 */
package cn.soldalix.groups.extend.school.logic;

import android.content.Context;

import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.logic.ServiceRequestBase;
import cn.soldalix.groups.logic.api.AreaServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

import retrofit2.Call;

public class SchoolAreaLogic extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Created through createServer in the constructor; every query goes through it.
     */
    private AreaServer server;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public SchoolAreaLogic(Context context) {
        super(context);
        server = createServer(AreaServer.class);
    }

    /**
     * 查询省份列表
     *
     * @param listener   请求结果的监听器
     */
    public Call<RegionResponse> queryProvinces(String provinceCode, String countryCode,Long lastTime,Response.ResponseListener listener) {
        // provinceCode becomes parentCode and countryCode becomes middleCode; lastCode is left
        // unset for provinces.
        AreaRequest request = new AreaRequest();
        request.setParentCode(provinceCode);
        request.setMiddleCode(countryCode);
        Request jor = new Request();
        jor.setRequestId(1792);
        jor.setData(request);
        // Only lastTime reaches the server; the codes set above only feed the cache key in
        // onResponse.
        Call<RegionResponse> call = server.getProvinceList(lastTime);
        // Passing this as a listener routes the response, with jor attached, back to onResponse
        // for caching.
        httpEngine.enqueue(call, getContext(), jor, this, listener);
        return call;
    }

    /**
     * 查询城市列表
     *
     * @param listener   请求结果的监听器
     */
    public Call<RegionResponse> queryCities(String provinceCode, String cityCode, String countryCode, Long lastTime, Response.ResponseListener listener) {
        AreaRequest request = new AreaRequest();
        request.setParentCode(provinceCode);
        request.setMiddleCode(countryCode);
        request.setLastCode(cityCode);
        Request jor = new Request();
        jor.setRequestId(1793);
        jor.setData(request);
        // cityCode goes both to the server and into lastCode for the cache key.
        Call<RegionResponse> call = server.getCityList(cityCode,lastTime);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
        return call;
    }
    /**
     * 查询区县列表
     *
     * @param listener   请求结果的监听器
     */
    public Call<RegionResponse> queryAreas(String provinceCode, String cityCode, String countryCode, Long lastTime, Response.ResponseListener listener) {
        AreaRequest request = new AreaRequest();
        request.setParentCode(provinceCode);
        request.setMiddleCode(countryCode);
        request.setLastCode(cityCode);
        Request jor = new Request();
        jor.setRequestId(1794);
        jor.setData(request);
        // Takes the same arguments as queryCities; only the endpoint and the request id 1794
        // differ.
        Call<RegionResponse> call = server.getAreaList(cityCode,lastTime);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
        return call;
    }

    @Override
    public void onResponse(Response response) {
        Request jor = response.getRequestInfo();
        final int requestId = jor.getRequestId();
        // Ids other than the three area ids are ignored.
        switch (requestId) {
            case 1792:
            case 1793:
            case 1794: {
                RegionResponse r = (RegionResponse) response.getData();
                // Code 1 is the success marker; any other code or a null body skips caching.
                if (r != null && r.getCode() == 1) {
                    // Each id has its own list, and an empty or null list leaves the switch so
                    // that nothing is cached.
                    if (requestId == 1792 ){
                        ArrayList<RegionResponse.Province> data = r.getProvinces();
                        if (data == null || data.isEmpty()) {
                            break;
                        }
                    } else if (requestId == 1793 ){
                        ArrayList<RegionResponse.City> data = r.getCitys();
                        if (data == null || data.isEmpty()) {
                            break;
                        }
                    } else {
                        ArrayList<RegionResponse.Area> data = r.getAreas();
                        if (data == null || data.isEmpty()) {
                            break;
                        }
                    }
                    // The cast holds because every query sets an AreaRequest as the request data.
                    AreaRequest data = (AreaRequest) jor.getData();
                    String parentCode = data.getParentCode();
                    // The codes are passed in the order parent, last, middle. parentCode "11",
                    // lastCode "1101" and middleCode "86" give "11-1101-86". If lastCode is empty,
                    // the key is "11-86".
                    String dataKey = joinCode(parentCode,data.getLastCode(),data.getMiddleCode());
                    // parentCode is the cache namespace and dataKey the entry within it.
                    Utility.saveContentToCache(getContext(), parentCode, dataKey, r);
                }
                break;
            }
        }
    }

    /**
     * Joins its arguments with hyphens and omits the middle one, plus its hyphen, when
     * StringUtils.isEmpty says it is empty. The first and last are appended as they are, so a null
     * one becomes the text "null" through StringBuilder.
     */
    public static String joinCode(String country, String province, String citiy) {
        StringBuilder sb = new StringBuilder();
        sb.append(country);
        sb.append("-");
        if(!StringUtils.isEmpty(province)){
            sb.append(province);
            sb.append("-");
        }
        sb.append(citiy);
        return sb.toString();
    }


    /**
     * Non-static inner class that carries the caller's codes from a query method to onResponse
     * inside the Request.
     */
    public class AreaRequest {
        private String parentCode;

        private String middleCode;

        private String lastCode;

        public String getParentCode() {
            return parentCode;
        }

        public void setParentCode(String parentCode) {
            this.parentCode = parentCode;
        }

        public String getMiddleCode() {
            return middleCode;
        }

        public void setMiddleCode(String middleCode) {
            this.middleCode = middleCode;
        }

        public String getLastCode() {
            return lastCode;
        }

        public void setLastCode(String lastCode) {
            this.lastCode = lastCode;
        }
    }
}
