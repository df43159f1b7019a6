/*
 * Sends expenditure-summary and approval-permission queries built from a caller-supplied option
 * map, under ids 8961 and 8962. No request data is attached, and the empty onResponse means this
 * manager caches nothing and adds nothing to a reply.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ExpenditureServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.Map;

/**
 * 支出相关接口
 */
public class ExpenditureManager extends ServiceRequestBase implements Response.ResponseListener  {

    private ExpenditureServer mExpenditureServer;

    public ExpenditureManager(Context context) {
        super(context);
        mExpenditureServer = createServer(ExpenditureServer.class);
    }

    /**
     * 获取支出汇总
     *
     * @param options    查询参数
     * @param l          监听器
     */
    public void queryExpenditureSummary(Map<String,String> options, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(8961);
        // The options map goes to the server call as is; no keys are added or checked here.
        httpEngine.enqueue(mExpenditureServer.getExpenditureSummary(options), getContext(), request, this, l);
    }

    /**
     * 获取审核权限
     *
     * @param options 查询参数
     * @param l       监听器
     */
    public void queryApprovalAuth(Map<String, String> options, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(8962);
        httpEngine.enqueue(mExpenditureServer.getIsApprolAuth(options), getContext(), request, this, l);
    }

    @Override
    public void onResponse(Response response) {

    }
}
