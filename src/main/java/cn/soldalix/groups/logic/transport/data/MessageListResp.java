/*
 * Response for message queries that can come in several shapes: a single message, a list of
 * messages with count and page fields, a cursor-style page of items, template items, and a file
 * reference. Gson fills whichever keys the JSON has and leaves the rest null, so callers use the
 * getters that match the reply they asked for. fromJson logs a failure through FileLogger and
 * returns null; parse returns null for blank input or a JsonParseException.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

public class MessageListResp extends BaseResp{
    private static final String TAG = "MessageResp";
    private Message message;

    /** 信息列表 */
    private List<Message> messages;

    private Long ts;

    private Integer count;

    private Integer isCompletion;

    private Integer pageIndex;

    private String userType;

    private String extension;

    private String mergeLogo;

    private Integer hasNextPage;

    private Integer currentPage;

    public static MessageListResp fromJson(String data) {
        MessageListResp resp = null;
        try {
            resp = GsonUtil.getGson().fromJson(data, MessageListResp.class);
        } catch (Exception e) {
            FileLogger.logError(TAG, "fromJson error", e);
        }
        return resp;
    }

    /**
     * getMessage2 and getCurrentMessage return the same message field.
     */
    public Message getMessage2() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public Message getCurrentMessage() {
        return message;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getIsCompletion() {
        return isCompletion;
    }

    public Long getTs() {
        return ts;
    }

    public String getUserType() {
        return userType;
    }

    public String getMergeLogo() {
        return mergeLogo;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }



    /**
     * Public list of MessageItem entries; template holds a single one from its own key.
     */
    public List<MessageItem> templates;

    public MessageItem template;

    /**
     * A non-static inner class that carries only a file id.
     */
    public class FileRef {
        public String id;
    }
    public FileRef file;

    /**
     * Fields for the cursor-style page. hasNext and startFlag are boxed, so they are null when
     * absent, and callers must check before unboxing.
     */
    private String endSlot;
    private Integer hasNext;
    private java.util.List<Message> items;
    private String pageCursor;
    private String pageNo;
    private Integer startFlag;

    public String getEndSlot() {
        return endSlot;
    }

    public Integer getHasNext() {
        return hasNext;
    }

    public java.util.List<Message> getItems() {
        return items;
    }

    public String getPageCursor() {
        return pageCursor;
    }

    public String getPageNo() {
        return pageNo;
    }

    public Integer getStartFlag() {
        return startFlag;
    }
    /**
     * Uses a fresh default Gson rather than GsonUtil's, and lets exceptions other than
     * JsonParseException reach the caller.
     */
    public static MessageListResp parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, MessageListResp.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
