package cn.soldalix.groups.http;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.Map;

/**
 * retrofit包装
 */

public interface IRetrofitEngineProxy {

    /**
     * 创建网络请求接口实例
     * @param baseUrl  地址
     * @param headMap  http header
     * @param clz  网络请求接口Class
     */
    <T> T createHttpServer(String baseUrl, Map<String, String> headMap, Class<T> clz);

    /**
     * 异步请求执行
     * @param request  回调处理类
     * @param okListener  成功回调
     * @param failedListener   失败回调
     */
    <T> void enqueue(retrofit2.Call<T> call, Context context, Request request, Response.ResponseListener okListener, Response.ResponseListener failedListener);

    /**
     * 同步网络请求接口
     */
    <T> T execute(retrofit2.Call<T> call);

    /**
     * 是否输出debug信息
     */
    void setDebug(boolean debug);

    /**
     * 写入日志文件
     */
    void writeLogFileEnable(boolean enable);

}
