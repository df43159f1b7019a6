/*
 * Builds a PrintServer proxy once in the constructor and offers a single call: the printers a
 * school may use. The call is enqueued under the literal id 81921 with no cache key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PrintServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the school's cloud printing: the printers a school may print on.
 */
public class CloudPrintManager extends ServiceRequestBase {

    private final PrintServer printServer;

    public CloudPrintManager(Context context) {
        super(context);
        printServer = createServer(PrintServer.class);
    }

    /** The printers the school can use (request 81921, a PrinterListResp). */
    public void requestPrintItems(String schoolId, Response.ResponseListener rl) {
        // No constant names 81921, so the listener has to compare against the literal.
        enqueueCall(printServer.getAblePrinterList(schoolId), 81921, null, rl);
    }
}
