/*
 * Base for the service request classes. It takes the app's Retrofit engine, builds typed service
 * proxies against the user base URL with common headers, and enqueues calls tagged with a Request
 * that carries an id and optional data. Its own onResponse saves a successful (code 1) BaseResp
 * when the Request data is a CacheKey. Subclasses that override onResponse keep this behaviour
 * only by calling super.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Map;

import retrofit2.Call;

public abstract class ServiceRequestBase implements Response.ResponseListener {

    protected Response.ResponseListener responseListener;
    protected IRetrofitEngineProxy httpEngine;


    /**
     * Joins the non-empty invokePosition parts with underscores after a cache_ prefix and drops
     * the trailing underscore, with eventTag as the cache name; ("42", "12037") gives cache_12037
     * under name 42.
     */
    protected static CacheKey buildCacheKey(String eventTag, String... invokePosition) {
        StringBuilder jsonStr = new StringBuilder();
        for (String key : invokePosition) {
            if(!StringUtils.isEmpty(key)) {
                jsonStr.append(key);
                jsonStr.append("_");
            }
        }

        CacheKey cacheKey;

        if(jsonStr.length() < 0) {
            cacheKey = null;
        } else {
            jsonStr.insert(0, "cache_");
            jsonStr.deleteCharAt(jsonStr.length() - 1);
            cacheKey = new CacheKey();
            cacheKey.cacheName = eventTag;
            cacheKey.cacheKey = jsonStr.toString();
        }
        return cacheKey;
    }

    /**
     * 缓存键
     */
    public static class CacheKey {
        public String cacheName;
        public String cacheKey;
    }

    private Context context;

    public ServiceRequestBase(Context context) {
        this.context = context;
        // Set here, before any subclass constructor runs createServer, which depends on it.
        httpEngine = MGApp.getRetrofitEngine(context);
    }

    /** The HTTP engine the requests go through; subclasses may hand out another one. */
    public IRetrofitEngineProxy getEngineProxy() {
        return httpEngine;
    }

    /**
     * 创建后台服务代理类
     * @param cls 服务类型
     * @return 返回服务实例
     */
    public <T> T createServer(Class<T> cls) {
        // Headers are read from getHeaders once, when the proxy is created.
        return httpEngine.createHttpServer(ServerUrls.getUserBaseUrl(), getHeaders(context), cls);
    }

    /**
     *
     * @param call
     * @param type
     * @param cacheKey 可以为null
     * @param responseListener
     */
    public void enqueueCall(Call<?> call, int type, Object cacheKey, Response.ResponseListener responseListener) {
        Request may = new Request();
        // A null cacheKey leaves the Request without data, so the base onResponse will not cache
        // the result.
        if(cacheKey != null) {
            may.setData(cacheKey);
        }
        may.setRequestId(type);

        // With no engine the call is dropped and neither listener is notified.
        if(httpEngine == null) {
            return;
        }

        httpEngine.enqueue(call, getContext(), may, this, responseListener);
    }

    protected Map<String, String> getHeaders(Context context) {
        return MGApp.buildCommonHeaders(context);
    }

    protected final Context getContext() {
        return context;
    }

    @Override
    public void onResponse(Response response) {
        // The instanceof check rules out null and non-BaseResp bodies before the cast.
        if(response.getData() instanceof BaseResp) {
            BaseResp resp = (BaseResp)response.getData();
            Request req = response.getRequestInfo();
            if(resp != null && resp.getCode() == 1
                    && req.getData() instanceof CacheKey) {
                CacheKey cacheKey = (CacheKey) req.getData();
                if (cacheKey != null && cacheKey.cacheKey != null) {
                    Utility.saveContentToCache(context, cacheKey.cacheName, cacheKey.cacheKey, response.getData());
                }
            }
        }
    }


}
