package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.logic.api.MessageServer;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ComplainRequest;
import cn.soldalix.groups.logic.transport.data.MediaPage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.MGReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Group messages: the per-group tables and content URIs of the content provider (MGProvider
 * keeps a group's messages, replies, members, praises and notifications in tables sharded by
 * the last two characters of the group number), and the message requests to the server.
 */
public class MessageManager extends ServiceRequestBase {

    private static final String MESSAGE_TAG = "Message";
    private static final String REPLY_TAG = "Reply";
    private static final String MEMBER_TAG = "MsgMember";
    private static final String PRAISE_TAG = "Praise";
    private static final String NOTIFY_TAG = "Notify";

    private static MessageManager instance;

    private final MessageServer messageServer;

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context.getApplicationContext());
        }
        return instance;
    }

    private MessageManager(Context context) {
        super(context);
        messageServer = createServer(MessageServer.class);
    }

    // ---- ids ----

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

    // ---- per-group tables ----

    /** prefix + the last two characters of the trimmed group number; null for a blank one. */
    private static String buildTag(String prefix, String groupNumber) {
        if (groupNumber == null) {
            return null;
        }
        String g = groupNumber.trim();
        if (g.length() < 1) {
            return null;
        }
        return g.length() < 2 ? prefix + g : prefix + g.substring(g.length() - 2);
    }

    public static String getMessageTag(String groupNumber) {
        return buildTag(MESSAGE_TAG, groupNumber);
    }

    public static String getReplyTag(String groupNumber) {
        return buildTag(REPLY_TAG, groupNumber);
    }

    public static String getMemberTag(String groupNumber) {
        return buildTag(MEMBER_TAG, groupNumber);
    }

    public static String getPraiseTag(String groupNumber) {
        return buildTag(PRAISE_TAG, groupNumber);
    }

    public static String getNotifyTag(String groupNumber) {
        return buildTag(NOTIFY_TAG, groupNumber);
    }

    // ---- content URIs ----

    private static Uri withGroup(Uri base, String groupNumber) {
        return Uri.withAppendedPath(base, groupNumber == null ? "" : groupNumber);
    }

    /** A group's message table ("m/gno/&lt;group number&gt;"). */
    public static Uri getMessagesUri(String groupNumber) {
        return withGroup(ProviderUris.Message2.gnoUri, groupNumber);
    }

    public static Uri buildContentUri(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    public static Uri getMessageUri(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    public static Uri getGroupMessagesUri(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    public static Uri getTimelineUri(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    public static Uri getStatusUri(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    public static Uri getGroupUri(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    public static Uri getMessageExtUri(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    /** One message of a group: observers of it hear every change of the group's messages. */
    public static Uri getMessageUri(String groupNumber, String msgId) {
        return Uri.withAppendedPath(getMessagesUri(groupNumber), msgId == null ? "" : msgId);
    }

    public static Uri buildSingleUri(String groupNumber, String msgId) {
        return getMessageUri(groupNumber, msgId);
    }

    public static Uri getMessageItemUri(String groupNumber, String msgId) {
        return getMessageUri(groupNumber, msgId);
    }

    /** A group's reply table ("r/gno/&lt;group number&gt;"). */
    public static Uri getReplyUri(String groupNumber) {
        return withGroup(ProviderUris.Record.gnoUri, groupNumber);
    }

    public static Uri getRepliesUri(String groupNumber) {
        return getReplyUri(groupNumber);
    }

    /** A group's message-member table ("mm/gno/&lt;group number&gt;"). */
    public static Uri getMemberUri(String groupNumber) {
        return withGroup(ProviderUris.MemberMessage.gnoUri, groupNumber);
    }

    public static Uri getMembersUri(String groupNumber) {
        return getMemberUri(groupNumber);
    }

    public static Uri getUserUri(String groupNumber) {
        return getMemberUri(groupNumber);
    }

    public static Uri buildMsgUserUri(String groupNumber) {
        return getMemberUri(groupNumber);
    }

    /** A group's praise table ("pr/gno/&lt;group number&gt;"). */
    public static Uri getPraiseUri(String groupNumber) {
        return withGroup(ProviderUris.MemberMessage.prGnoUri, groupNumber);
    }

    /** A group's notification table ("ntf/gno/&lt;group number&gt;"). */
    public static Uri getNotifyUri(String groupNumber) {
        return withGroup(ProviderUris.Notification2.gnoUri, groupNumber);
    }

    public static void notifyChange(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(uri, null);
    }

    public static void notifyUriChanged(Context context, Uri uri) {
        notifyChange(context, uri);
    }

    // ---- types ----

    /** Messages of official accounts (group types 8, 9 and 10). */
    public static boolean isOfficialAccountType(String type) {
        return CommUtils.isOfficialAccountType(type);
    }

    public static boolean isReservedNo(String type) {
        return CommUtils.isOfficialAccountType(type);
    }

    /** Request ids the screens switch on. */
    public static final int REQUEST_PUBLISH = 1026;
    public static final int REQUEST_UPDATE = 1027;
    public static final int REQUEST_DETAIL = 1034;
    public static final int REQUEST_MID = 1045;

    private static final AtomicLong LOCAL_SEQ = new AtomicLong();

    /** Creation time of a message made on this device, in the server's time format. */
    public static String newCreateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** A local id, unique on this device: the time in milliseconds and a running number. */
    public static String newLocalId() {
        return System.currentTimeMillis() + "" + LOCAL_SEQ.incrementAndGet();
    }

    public static String createLocalId() {
        return newLocalId();
    }

    public static String generateMsgId() {
        return newUuid();
    }

    public static String generateClientId() {
        return newUuid();
    }

    /** This device as the sender of a message: "android" and the system version. */
    public static String getClientInfo() {
        return "android " + android.os.Build.VERSION.RELEASE;
    }

    public static String getCurrentUserId() {
        return UserInfo.getInstance().getUserId();
    }

    /** Asks the screens showing the group's message list to reload it. */
    public static void sendRefreshBroadcast(Context context, final String groupNumber) {
        MGReceiver.sendConfiguredBroadcast("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST", new MGReceiver.ActionCallback() {
            @Override
            public void configure(Intent intent) {
                intent.putExtra("group_number", groupNumber);
            }
        });
    }

    /** The group's message table URI; the callers use it as the group's key. */
    public static Uri getGroupType(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    public static Uri getGroupKey(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    public static Uri buildGroupKey(String groupNumber) {
        return getMessagesUri(groupNumber);
    }

    /** Senders shown as a category (official accounts) rather than as a person. */
    public static boolean isSpecialCategory(String sender) {
        return isOfficialAccountType(sender);
    }

    // ---- read state in the provider ----

    /** Name of the cache file of a message-type list, kept in the user's cache folder. */
    public static String getMessageListFileName(Context context, String userId, String messageType) {
        return "message_list_" + messageType;
    }

    private static ContentValues readValues() {
        ContentValues values = new ContentValues(1);
        values.put("readed", 1);
        return values;
    }

    /**
     * Marks the notifications of a message read.
     *
     * @return whether an unread notification was changed (the notify count changed)
     */
    public static boolean markNotifyRead(Context context, String groupNumber, String msgId, String userId) {
        return context.getContentResolver().update(getNotifyUri(groupNumber), readValues(),
                "userId=? AND msgId=? AND (readed IS NULL OR readed=0)", new String[]{userId, msgId}) > 0;
    }

    /** Marks all notifications of a group read; returns whether any was unread. */
    public static boolean markNotifyRead(Context context, String groupNumber, String userId) {
        return context.getContentResolver().update(getNotifyUri(groupNumber), readValues(),
                "userId=? AND (readed IS NULL OR readed=0)", new String[]{userId}) > 0;
    }

    public static boolean updateNotifyToReaded(Context context, String groupNumber, String userId) {
        return markNotifyRead(context, groupNumber, userId);
    }

    /** Marks a message read, and its notifications; returns whether the notify count changed. */
    public static boolean markRead(Context context, String groupNumber, String msgId, String userId) {
        context.getContentResolver().update(getMessagesUri(groupNumber), readValues(),
                "userId=? AND msgId=?", new String[]{userId, msgId});
        return markNotifyRead(context, groupNumber, msgId, userId);
    }

    public static boolean markGroupMessagesRead(Context context, String groupNumber, String msgId, String userId) {
        return markRead(context, groupNumber, msgId, userId);
    }

    /** Removes the notifications of a message; returns whether any was removed. */
    public static boolean deleteNotifyByMsgId(Context context, String groupNumber, String msgId, String userId) {
        return context.getContentResolver().delete(getNotifyUri(groupNumber),
                "userId=? AND msgId=?", new String[]{userId, msgId}) > 0;
    }

    // ---- requests ----

    private void enqueue(retrofit2.Call<?> call, int requestId, Object data, Response.ResponseListener listener) {
        Request request = new Request(requestId);
        request.setData(data);
        if (httpEngine == null) {
            return;
        }
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    private static MessageWrapper wrap(Message message) {
        MessageWrapper wrapper = new MessageWrapper();
        wrapper.setMessage(message);
        return wrapper;
    }

    /** Publishes a new message (request 1026, answered by a MessageListResp). */
    public void publishMessage(Message message, String userId, Response.ResponseListener listener) {
        enqueue(messageServer.publishGroupMessage(wrap(message)), REQUEST_PUBLISH,
                new CommentRequest(message, userId), listener);
    }

    public void publishMessage(Message message, String userId, boolean showProgress, Response.ResponseListener listener) {
        publishMessage(message, userId, listener);
    }

    /** Publishes a message of the group whose content URI is given (request 1026). */
    public void sendMessage(Message message, String userId, int flag, Response.ResponseListener listener, Uri uri) {
        publishMessage(message, userId, listener);
    }

    public void sendMessage(Message message, String userId, Response.ResponseListener listener) {
        publishMessage(message, userId, listener);
    }

    /** Updates a published message (request 1027, answered by a MessageListResp). */
    public void updateMessage(Message message, String userId, int flag, Response.ResponseListener listener, Uri uri) {
        enqueue(messageServer.updateGroupMessage(wrap(message)), REQUEST_UPDATE,
                new CommentRequest(message, userId), listener);
    }

    public void updateMessage(Message message, String userId, boolean showProgress, Response.ResponseListener listener) {
        updateMessage(message, userId, 0, listener, null);
    }

    /** Loads one message from the server (request 1034, answered by a MessageListResp). */
    public void queryMessageById(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        enqueue(messageServer.getMessageById(msgId), REQUEST_DETAIL, msgId, listener);
    }

    /** Loads the message id of a group's message of a type (request 1045). */
    public void getMessageByMid(String groupId, String type, String userId, Response.ResponseListener listener) {
        MessageQueryResp.MessageQuery query = new MessageQueryResp.MessageQuery();
        query.setGroupId(groupId);
        query.setType(type);
        query.setUserId(userId);
        enqueue(messageServer.getMessageMid(query), REQUEST_MID, query, listener);
    }

    /** Loads the message behind a scanned code (request 1063, answered by a MessageListResp). */
    public void getGroupQCodeMessage(String msgId, String userId, Response.ResponseListener listener) {
        enqueue(messageServer.getGroupQCodeMessageById(msgId), 1063, msgId, listener);
    }

    /** Sends a complaint about a message (request 1030, answered by a BaseResp). */
    public void report2(ComplainRequest request, String userId, Response.ResponseListener listener) {
        enqueue(messageServer.report(request), 1030, request, listener);
    }

    /** Loads who is in a VR class (request 1058, answered by an OnlineUsersResp). */
    public void queryVRClassOnlineUsers2(String msgId, Response.ResponseListener listener) {
        enqueue(messageServer.queryVRClassOnlineUsers(msgId), 1058, msgId, listener);
    }

    /** Loads a group's to-do list changed since ts (request 1082, answered by a ChatMessage2). */
    public void queryAppTodoList(String userId, String groupNumber, long ts, Response.ResponseListener listener) {
        enqueue(messageServer.getAppTodoList(groupNumber, ts), 1082, groupNumber, listener);
    }

    /**
     * Loads a page of a group's pictures (request 1025, answered by a MediaPage); a null page is
     * the first one. The call is returned so the screen can cancel it.
     */
    public retrofit2.Call<MediaPage> queryGroupImages(String groupId, String groupNumber, Integer page,
                                                      Response.ResponseListener listener) {
        retrofit2.Call<MediaPage> call = messageServer.getGroupImages(groupNumber, page);
        GroupImageQuery query = new GroupImageQuery();
        query.setIndex(page == null ? 0 : page);
        enqueue(call, 1025, query, listener);
        return call;
    }

    /** What a message request carries back to its screen. */
    public static class CommentRequest {
        private Message message;
        private String userId;
        private int position;
        private int pageIndex;

        public CommentRequest() {
        }

        public CommentRequest(Message message, String userId) {
            this.message = message;
            this.userId = userId;
        }

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }

    /** A reply being written: its text, the reply and the group table it goes to. */
    public static class ReplyData {
        private String content;
        private Reply reply;
        private Uri uri;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Reply getReply() {
            return reply;
        }

        public void setReply(Reply reply) {
            this.reply = reply;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }

    /** What a message query carries back: the action that asked for it. */
    public static class QueryParams {
        private int action;

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }

    /** A page of replies: the cursor it starts at (0 or null for the first page). */
    public static class ReplyRequest {
        private Integer cursor;

        public Integer getCursor() {
            return cursor;
        }

        public void setCursor(Integer cursor) {
            this.cursor = cursor;
        }
    }

    /** A page of a group's pictures. */
    public static class GroupImageQuery {
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /** A page load: the page it asked for. */
    public static class LoadRequest {
        private int requestIndex;

        public int getRequestIndex() {
            return requestIndex;
        }

        public void setRequestIndex(int requestIndex) {
            this.requestIndex = requestIndex;
        }
    }

    /** A request about one message. */
    public static class MessageRequest {
        private Message message;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }
    }

    /** A request for one message's detail. */
    public static class MessageDetail {
        private Message message;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }
    }

    /** A page of a message's items: the message and the page's serial number. */
    public static class PageRequest {
        private Message message;
        private int serial;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public int getSerial() {
            return serial;
        }

        public void setSerial(int serial) {
            this.serial = serial;
        }
    }

    /** A request numbered so that only the latest answer is used. */
    public static class SeqData {
        private int seq;

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }
    }

    /** Whether stored messages changed the data shown. */
    public static class Flag {
        private boolean flag;

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    /** A message's favourite state after a toggle. */
    public static class FavoriteResult {
        private boolean favorited;

        public boolean isFavorited() {
            return favorited;
        }

        public void setFavorited(boolean favorited) {
            this.favorited = favorited;
        }
    }

    /** A message's like state after a toggle. */
    public static class LikeResult {
        private boolean liked;

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }
    }
}
