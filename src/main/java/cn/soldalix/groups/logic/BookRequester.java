/*
 * Builds and queues the digital textbook HTTP calls. Each fetch method creates a Request tagged
 * with a numeric id and attaches any data the reply handler needs. It then passes the BookServer
 * call to httpEngine along with this object and the caller's listener. For the read-task and
 * read-rank lists, the Request carries a ReadTaskParams. When an update was asked for and the
 * reply code is 1, onResponse reads those params back and writes the reply to the per-user cache,
 * using a name from buildBookFileName. onResponse does nothing for other request ids.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.BookServer;
import cn.soldalix.groups.logic.transport.data.BookResponseData;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 数字教材请求提交
 */
public class BookRequester extends ServiceRequestBase implements Response.ResponseListener {

    public BookRequester(Context context) {
        super(context);
        this.bookServer = createServer(BookServer.class);
    }

    /**
     * Appends each non-empty part to a fixed prefix, tagged u_, m_ or t_, with no separator
     * between parts. For example, userId "42", mediaId "7" and typeId "3" give
     * "book_file_u_42m_7t_3", and three empty parts give just "book_file_".
     */
    public static final String buildBookFileName(String userId, String mediaId, String typeId) {
        StringBuilder b = new StringBuilder();
        b.append("book_file_");
        if (!StringUtils.isEmpty(userId)) {
            b.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(mediaId)) {
            b.append("m_").append(mediaId);
        }
        if (!StringUtils.isEmpty(typeId)) {
            b.append("t_").append(typeId);
        }
        return b.toString();
    }

    private BookServer bookServer;

    /**
     * The user id travels as the Request data, while the message goes only into the server call.
     */
    public void updateReadTask(MessageWrapper messageWrapper, String userId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(7937);
        r.setData(userId);
        httpEngine.enqueue(bookServer.updateReadTaskMessage(messageWrapper), getContext(), r, this, listener);
    }

    /**
     * No data is attached, and onResponse takes no action for this id.
     */
    public void fetchBookDetail(String pbId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(7944);
        httpEngine.enqueue(bookServer.getBookDetail(pbId), getContext(), r, this, listener);
    }

    public void fetchReadPraxisList(String userId, String bid, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(7942);
        r.setData(userId);
        httpEngine.enqueue(bookServer.getReadPraxisList(bid), getContext(), r, this, listener);

    }

    /**
     * Only non-empty arguments become query entries, so a call with all of them empty sends an
     * empty map. groupId is sent under the key id and mediaId under gradeId.
     */
    public void fetchBookList(String userId, String groupId, String mediaId, String from,       String pageType, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(7936);
        r.setData(userId);
        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(pageType)) {
            map.put("type", pageType);
        }
        if (!StringUtils.isEmpty(groupId)) {
            map.put("id", groupId);
        }
        if (!StringUtils.isEmpty(mediaId)) {
            map.put("gradeId", mediaId);
        }
        // 教材类别
        if (!StringUtils.isEmpty(from) && !"-1".equals(from)) {
            map.put("categoryId", from);
        }
        httpEngine.enqueue(bookServer.getBookList(map), getContext(), r, this, listener);
    }

    /**
     * Packs the cache-name parts and the needsUpdate flag into ReadTaskParams, so onResponse can
     * save the reply under buildBookFileName(userId, bookId, UId). Passing needsUpdate false only
     * skips that save.
     */
    public void fetchReadTaskList(String userId, String bookId, String UId, boolean needsUpdate, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(7938);
        ReadTaskParams readTaskParams = new ReadTaskParams();
        readTaskParams.setUserId(userId);
        readTaskParams.setMediaId(bookId);
        readTaskParams.setTypeId(UId);
        readTaskParams.setNeedsUpdate(needsUpdate);
        r.setData(readTaskParams);
        httpEngine.enqueue(bookServer.getReadTaskList(bookId), getContext(), r, this, listener);
    }

    public void fetchVscreenPositionList(String userid, Response.ResponseListener responseListener) {
        Request r = new Request();
        r.setRequestId(7948);
        httpEngine.enqueue(bookServer.getVscreenPostionList(userid), getContext(), r, this, responseListener);
    }

    /**
     * Differs from fetchReadTaskList only in its request id and server call. Both build their
     * cache name the same way, so equal arguments to both give the same file name.
     */
    public void fetchReadRankList(String userId, String bookId, String UId, boolean needsUpdate, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(7939);
        ReadTaskParams readTaskParams = new ReadTaskParams();
        readTaskParams.setMediaId(bookId);
        readTaskParams.setUserId(userId);
        readTaskParams.setNeedsUpdate(needsUpdate);
        readTaskParams.setTypeId(UId);
        r.setData(readTaskParams);
        httpEngine.enqueue(bookServer.getReadRankList(bookId), getContext(), r, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 7938:
                do {
                    ReadTaskParams readTaskParams = (ReadTaskParams) r.getData();
                    if (readTaskParams.isNeedsUpdate()) {
                        BookResponseData data = (BookResponseData) response.getData();
                        // A null body or any code other than 1 leaves the existing cache
                        // untouched.
                        if (data != null && data.getCode() == 1) {
                            String userId = readTaskParams.getUserId();
                            String mediaId = readTaskParams.getMediaId();
                            String typeId = readTaskParams.getTypeId();
                            String cachedFileName = BookRequester.buildBookFileName(userId, mediaId, typeId);
                            // Stored under the user id, so a reader must rebuild the same name
                            // from the same three values to find it.
                            Utility.saveContentToCache(getContext(), userId, cachedFileName, data);
                        }
                    }
                } while (false);
                return;
            case 7939:
                do {
                    ReadTaskParams readTaskParams = (ReadTaskParams) r.getData();
                    if (readTaskParams.isNeedsUpdate()) {
                        BookResponseData data = (BookResponseData) response.getData();
                        if (data != null && data.getCode() == 1) {
                            String userId = readTaskParams.getUserId();
                            String typeId = readTaskParams.getTypeId();
                            String mediaId = readTaskParams.getMediaId();
                            String cachedFileName = BookRequester.buildBookFileName(userId, mediaId, typeId);
                            Utility.saveContentToCache(getContext(), userId, cachedFileName, data);
                        }
                    }
                } while (false);
                return;
            default:
                break;
        }
    }

    /**
     * Plain holder carried in the Request data from the fetch methods to onResponse.
     */
    public static class ReadTaskParams {
        String userId;
        String mediaId;
        String typeId;
        boolean needsUpdate;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setNeedsUpdate(boolean needsUpdate) {
            this.needsUpdate = needsUpdate;
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public boolean isNeedsUpdate() {
            return needsUpdate;
        }
    }

}
