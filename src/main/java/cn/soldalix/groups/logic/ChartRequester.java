/*
 * Queues a chart data request through a ClockServer proxy, tagging it with id 32769 and handing
 * httpEngine this object and the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ClockServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class ChartRequester extends ServiceRequestBase {
    public ChartRequester(Context context) {
        super(context);
        this.clockServer = createServer(ClockServer.class);
    }

    private ClockServer clockServer;

    /**
     * No Request data is attached, so userId and groupNumber go only into the server call.
     */
    public void fetchChartData(String userId, String groupNumber, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(32769);
        httpEngine.enqueue(clockServer.getChartData(userId, groupNumber), getContext(), r, this, listener);
    }


}
