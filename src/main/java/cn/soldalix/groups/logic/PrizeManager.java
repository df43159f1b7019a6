/*
 * Fetches the prize list by keyword, type and category through a Retrofit service, enqueued on the
 * shared httpEngine with request id 24577.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PrizeServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 奖励相关的管理器.
 */
public class PrizeManager extends ServiceRequestBase implements Response.ResponseListener {
    private PrizeServer praxisPrizeServer = createServer(PrizeServer.class);

    public PrizeManager(Context context) {
        super(context);
    }

    /**
     * 获取奖励列表
     *
     * @param listener 回调
     */
    public void getPrizeList(String keywords, String type, String category, Response.ResponseListener listener) {
        // The request id is given to the constructor. keywords, type and category are passed to
        // the server as they are, without any empty check.
        Request r = new Request(24577);
        httpEngine.enqueue(praxisPrizeServer.getPrizeList(keywords,type,category), getContext(), r, this, listener);
    }

}
