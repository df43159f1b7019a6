/*
 * Sends pen page, message, book and template-word requests through VPenServer, each via
 * enqueueCall with a fixed request id and the caller's listener. The third argument differs per
 * call: null for page updates, the message id, a {userId, category} array, the word, or the
 * caller's own array for book edits.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VPenServer;
import cn.soldalix.groups.logic.transport.data.PageList;
import cn.soldalix.groups.logic.transport.data.VPenBookListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class VPenService extends ServiceRequestBase {

    private VPenServer vPenServer;

    public VPenService(Context context) {
        super(context);
        vPenServer = createServer(VPenServer.class);
    }

    public void updatePages(PageList pageList, Response.ResponseListener listener) {
        enqueueCall(vPenServer.updatePages(pageList), 17925, null, listener);
    }

    public void getMessage(String id, Response.ResponseListener listener) {
        enqueueCall(vPenServer.getMessage(id), 17924, id, listener);
    }

    public void getBooks(String userId, String category, Response.ResponseListener listener) {
        // userId is used only in the third argument here, while getVPenBooks receives just the
        // category. getTemplateWord, by contrast, sends userId to the server.
        enqueueCall(vPenServer.getVPenBooks(category), 17921, new String[]{userId, category}, listener);
    }

    public void getTemplateWord(String userId, String word, String category, Response.ResponseListener listener) {
        enqueueCall(vPenServer.getTemplateWord(userId, word, category), 17926, word, listener);
    }

    public void modifyBook(String[] args, VPenBookListResp body, Response.ResponseListener listener) {
        enqueueCall(vPenServer.modifyBook(body), 17922, args, listener);
    }

}
