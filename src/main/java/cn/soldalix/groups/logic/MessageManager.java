/*
 * Combines three jobs around group messages. Static helpers name the per-group tables and content
 * URIs, mark rows read, and store or remove message, reply, praise and notification rows through
 * the ContentResolver. Instance methods are reached through the application-wide singleton. They
 * build calls on a lazily created MessageServer and enqueue them with a request id and a data
 * object that returns with the reply. When that data is a CommentRequest with a URI, onResponse
 * writes the returned messages into that URI. Likes and favourites change local rows first and
 * then send the request.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CountResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.HomeworkSubmit;
import cn.soldalix.groups.logic.transport.data.ItemInfo;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.PraiseReq;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.logic.api.MessageServer;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ComplainRequest;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MediaPage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.MsgTime;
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

    /**
     * These prefixes start the tags built by buildTag, each followed by up to the last two
     * characters of a group number.
     */
    private static final String MESSAGE_TAG = "Message";
    private static final String REPLY_TAG = "Reply";
    private static final String MEMBER_TAG = "MsgMember";
    private static final String PRAISE_TAG = "Praise";
    private static final String NOTIFY_TAG = "Notify";

    /**
     * The single shared instance, created lazily by getInstance under the class lock.
     */
    private static MessageManager instance;


    /**
     * synchronized so that two threads cannot both see null and build two managers. The
     * application context is kept, so the singleton holds no Activity.
     */
    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get a manager.
     */
    private MessageManager(Context context) {
        super(context);
    }

    /**
     * Built on first use by messageServer(), not in the constructor. Every request below goes
     * through that accessor rather than the field.
     */
    private MessageServer messageServer;

    /**
     * The proxy is created on the first request, and later calls return the same one.
     */
    private MessageServer messageServer() {
        if (messageServer == null) {
            messageServer = createServer(MessageServer.class);
        }
        return messageServer;
    }

    // ---- ids ----

    public static String newUuid() {
        // A random UUID string. saveLocalMessage gives it to a message that has no uuid yet.
        return UUID.randomUUID().toString();
    }

    // ---- per-group tables ----

    /** prefix + the last two characters of the trimmed group number; null for a blank one. */
    private static String buildTag(String prefix, String groupNumber) {
        // A null or all-blank group number has no tag. For example, prefix Message with " 12345 "
        // gives Message45, with "7" gives Message7, and with "  " gives null.
        if (groupNumber == null) {
            return null;
        }
        String g = groupNumber.trim();
        if (g.length() < 1) {
            return null;
        }
        // Groups whose numbers end in the same two characters share a tag, so a table holds rows
        // of several groups.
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
        // A null group number appends an empty segment instead of failing.
        return Uri.withAppendedPath(base, groupNumber == null ? "" : groupNumber);
    }

    /** A group's message table ("m/gno/&lt;group number&gt;"). */
    public static Uri getMessagesUri(String groupNumber) {
        return withGroup(ProviderUris.Message2.gnoUri, groupNumber);
    }

    /** One message of a group: observers of it hear every change of the group's messages. */
    public static Uri getMessageUri(String groupNumber, String msgId) {
        // The message id becomes one more path segment after the group number, and a null id adds
        // an empty segment.
        return Uri.withAppendedPath(getMessagesUri(groupNumber), msgId == null ? "" : msgId);
    }

    /** A group's reply table ("r/gno/&lt;group number&gt;"). */
    public static Uri getReplyUri(String groupNumber) {
        return withGroup(ProviderUris.Record.gnoUri, groupNumber);
    }

    /** A group's message-member table ("mm/gno/&lt;group number&gt;"). */
    public static Uri getMemberUri(String groupNumber) {
        return withGroup(ProviderUris.MemberMessage.gnoUri, groupNumber);
    }

    /** A group's praise table ("pr/gno/&lt;group number&gt;"). */
    public static Uri getPraiseUri(String groupNumber) {
        // The praise URI is built from MemberMessage's prGnoUri rather than from a praise class of
        // its own.
        return withGroup(ProviderUris.MemberMessage.prGnoUri, groupNumber);
    }

    /** A group's notification table ("ntf/gno/&lt;group number&gt;"). */
    public static Uri getNotifyUri(String groupNumber) {
        return withGroup(ProviderUris.Notification2.gnoUri, groupNumber);
    }

    /**
     * Observers registered on uri are told, and so are observers of its ancestors that asked for
     * descendants. Passing null excludes no observer.
     */
    public static void notifyChange(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(uri, null);
    }

    /**
     * Tells the screens that list this client's apps to reload them (after a purchase changed
     * them); clientKey is the client's key (client id and user id) whose apps changed.
     */
    public static void updateClient(Context context, String clientKey) {
        notifyChange(context, cn.soldalix.groups.logic.content.ProviderUris.App.uri);
    }

    // ---- types ----

    /** Messages of official accounts (group types 8, 9 and 10). */
    public static boolean isOfficialAccountType(String type) {
        return CommUtils.isOfficialAccountType(type);
    }

    /**
     * Runs the same test as isOfficialAccountType. isReplyable uses this name to exclude official
     * account types.
     */
    public static boolean isReservedNo(String type) {
        return CommUtils.isOfficialAccountType(type);
    }

    /** Request ids the screens switch on. */
    public static final int REQUEST_PUBLISH = 1026;
    /**
     * loadMessageDetail uses the literal 1034 too, so both detail loads reply under this id, but
     * only queryMessageById's reply carries a CommentRequest.
     */
    public static final int REQUEST_UPDATE = 1027;
    public static final int REQUEST_DETAIL = 1034;
    public static final int REQUEST_MID = 1045;

    /**
     * The shared counter behind newLocalId. It is atomic, so concurrent calls in the same
     * millisecond still draw different numbers, and it never resets while the process lives.
     */
    private static final AtomicLong LOCAL_SEQ = new AtomicLong();

    /** Creation time of a message made on this device, in the server's time format. */
    public static String newCreateTime() {
        // A new SimpleDateFormat is made on every call, because SimpleDateFormat instances are not
        // thread-safe. It formats in the device's time zone and default locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** A local id, unique on this device: the time in milliseconds and a running number. */
    public static String newLocalId() {
        // The two numbers are joined as text, not added. For example, time 1000 and counter 3 give
        // "10003".
        return System.currentTimeMillis() + "" + LOCAL_SEQ.incrementAndGet();
    }

    /** This device as the sender of a message: "android" and the system version. */
    public static String getClientInfo() {
        return "android " + android.os.Build.VERSION.RELEASE;
    }

    public static String getCurrentUserId() {
        // Read from the UserInfo singleton on every call, so it follows whichever user is logged
        // in now.
        return UserInfo.getInstance().getUserId();
    }

    /** Asks the screens showing the group's message list to reload it. */
    public static void sendRefreshBroadcast(Context context, final String groupNumber) {
        // groupNumber is final so the callback can add it as the group_number extra when the
        // broadcast is configured.
        MGReceiver.sendConfiguredBroadcast("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST", new MGReceiver.ActionCallback() {
            @Override
            public void configure(Intent intent) {
                intent.putExtra("group_number", groupNumber);
            }
        });
    }

    // ---- read state in the provider ----

    /** Name of the cache file of a message-type list, kept in the user's cache folder. */
    public static String getMessageListFileName(Context context, String userId, String messageType) {
        // The name is built from the message type: for example, type "5" gives "message_list_5".
        return "message_list_" + messageType;
    }

    private static ContentValues readValues() {
        // A fresh one-column set (readed = 1) is built for every call, and all the mark-read
        // updates below use it.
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
        // The selection matches only unread rows (readed null or 0). The count is therefore the
        // number of rows newly marked, and a second call for the same message returns false.
        return context.getContentResolver().update(getNotifyUri(groupNumber), readValues(),
                "userId=? AND msgId=? AND (readed IS NULL OR readed=0)", new String[]{userId, msgId}) > 0;
    }

    /** Marks all notifications of a group read; returns whether any was unread. */
    public static boolean markNotifyRead(Context context, String groupNumber, String userId) {
        // Same as above for every message of the group. It is true only if at least one unread
        // notification existed.
        return context.getContentResolver().update(getNotifyUri(groupNumber), readValues(),
                "userId=? AND (readed IS NULL OR readed=0)", new String[]{userId}) > 0;
    }

    /** Marks a message read, and its notifications; returns whether the notify count changed. */
    public static boolean markRead(Context context, String groupNumber, String msgId, String userId) {
        // The message row is marked whatever its state, and its count is not used. The result
        // comes from the notification step alone.
        context.getContentResolver().update(getMessagesUri(groupNumber), readValues(),
                "userId=? AND msgId=?", new String[]{userId, msgId});
        return markNotifyRead(context, groupNumber, msgId, userId);
    }

    /** Removes the notifications of a message; returns whether any was removed. */
    public static boolean deleteNotifyByMsgId(Context context, String groupNumber, String msgId, String userId) {
        // Deletes the notification rows outright instead of marking them read, and no observer is
        // notified here.
        return context.getContentResolver().delete(getNotifyUri(groupNumber),
                "userId=? AND msgId=?", new String[]{userId, msgId}) > 0;
    }

    // ---- requests ----

    private void enqueue(retrofit2.Call<?> call, int requestId, Object data, Response.ResponseListener listener) {
        // data is set even when null, unlike CourseTableManager's enqueue, which skips setData for
        // null.
        Request request = new Request(requestId);
        request.setData(data);
        // With no httpEngine the request is dropped: no call is sent and the listener hears
        // nothing.
        if (httpEngine == null) {
            return;
        }
        // This manager goes in as a listener too. Its onResponse override below is the code that
        // stores returned message lists.
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /** The text-message send report of a message (request 1103, a SmsReportResp). */
    public void requestSendReport(String msgId, String groupNumber, Response.ResponseListener listener) {
        enqueue(messageServer().getSmsSendReport(msgId, groupNumber), 1103, null, listener);
    }

    /**
     * The publish and update endpoints take a MessageWrapper holding the message, not the message
     * itself.
     */
    private static MessageWrapper wrap(Message message) {
        MessageWrapper wrapper = new MessageWrapper();
        wrapper.setMessage(message);
        return wrapper;
    }

    /** Publishes a new message (request 1026, answered by a MessageListResp). */
    public void publishMessage(Message message, String userId, Response.ResponseListener listener) {
        // The CommentRequest has no URI, so onResponse stores nothing for a publish reply.
        enqueue(messageServer().publishGroupMessage(wrap(message)), REQUEST_PUBLISH,
                new CommentRequest(message, userId), listener);
    }

    public void publishMessage(Message message, String userId, boolean showProgress, Response.ResponseListener listener) {
        // Delegates to the three-argument publishMessage, so the reply still comes as
        // REQUEST_PUBLISH.
        publishMessage(message, userId, listener);
    }

    /** Publishes a message of the group whose content URI is given (request 1026). */
    public void sendMessage(Message message, String userId, int flag, Response.ResponseListener listener, Uri uri) {
        // Goes through publishMessage, so this send also replies as REQUEST_PUBLISH.
        publishMessage(message, userId, listener);
    }

    /** Updates a published message (request 1027, answered by a MessageListResp). */
    public void updateMessage(Message message, String userId, int flag, Response.ResponseListener listener, Uri uri) {
        // As with publishing, the CommentRequest gets no URI, so onResponse does not store the
        // updated message.
        enqueue(messageServer().updateGroupMessage(wrap(message)), REQUEST_UPDATE,
                new CommentRequest(message, userId), listener);
    }

    public void updateMessage(Message message, String userId, Response.ResponseListener listener) {
        // Both shorter overloads route to the five-argument updateMessage with flag 0 and a null
        // URI.
        updateMessage(message, userId, 0, listener, null);
    }

    public void updateMessage(Message message, String userId, boolean showProgress, Response.ResponseListener listener) {
        updateMessage(message, userId, 0, listener, null);
    }

    /**
     * Loads one message from the server (request 1034, answered by a MessageListResp); a message of
     * a group is stored in the group's messages before the screen hears of it.
     */
    public retrofit2.Call<MessageListResp> queryMessageById(String msgId, String groupNumber, String userId,
                                                            Response.ResponseListener listener) {
        // A Message holding only the id and group travels as the request data, so the reply's
        // handler knows which message was asked for.
        Message message = new Message();
        message.setMsgId(msgId);
        message.setGroupNumber(groupNumber);
        // A non-numeric msgId leaves the id unset and the parse failure is ignored. For example,
        // "12345" sets id 12345 and "abc" leaves it null.
        try {
            message.setId(Long.valueOf(msgId));
        } catch (NumberFormatException ignored) {
        }
        CommentRequest data = new CommentRequest(message, userId);
        // Only with a group number does the request get a URI, so only then does onResponse store
        // the returned message in the group's table.
        if (!StringUtils.isEmpty(groupNumber)) {
            data.setUri(getMessagesUri(groupNumber));
        }
        retrofit2.Call<MessageListResp> call = messageServer().getMessageById(msgId);
        enqueue(call, REQUEST_DETAIL, data, listener);
        // The call is returned so the caller can cancel it.
        return call;
    }

    /** Loads the message id of a group's message of a type (request 1045). */
    public void getMessageByMid(String groupId, String type, String userId, Response.ResponseListener listener) {
        MessageQueryResp.MessageQuery query = new MessageQueryResp.MessageQuery();
        query.setGroupId(groupId);
        query.setType(type);
        query.setUserId(userId);
        // The query object itself is the request data, so the listener gets back the group, type
        // and user it asked about.
        enqueue(messageServer().getMessageMid(query), REQUEST_MID, query, listener);
    }

    /** Loads the message behind a scanned code (request 1063, answered by a MessageListResp). */
    public void getGroupQCodeMessage(String msgId, String userId, Response.ResponseListener listener) {
        // The message id itself is the request data, so the listener can match the reply to the
        // code scanned.
        enqueue(messageServer().getGroupQCodeMessageById(msgId), 1063, msgId, listener);
    }

    /** Sends a complaint about a message (request 1030, answered by a BaseResp). */
    public retrofit2.Call<cn.soldalix.groups.logic.transport.data.BaseResp> report2(ComplainRequest request, String userId,
                                                                                    Response.ResponseListener listener) {
        // The complaint is both the body and the request data, and the call is returned for
        // cancelling.
        retrofit2.Call<cn.soldalix.groups.logic.transport.data.BaseResp> call = messageServer().report(request);
        enqueue(call, 1030, request, listener);
        return call;
    }

    /** Loads who is in a VR class (request 1058, answered by an OnlineUsersResp). */
    public void queryVRClassOnlineUsers2(String msgId, Response.ResponseListener listener) {
        enqueue(messageServer().queryVRClassOnlineUsers(msgId), 1058, msgId, listener);
    }

    /** Loads a group's to-do list changed since ts (request 1082, answered by a ChatMessage2). */
    public void queryAppTodoList(String userId, String groupNumber, long ts, Response.ResponseListener listener) {
        // groupNumber is the request data, which lets one listener tell the replies for several
        // groups apart. ts goes to the server as the change point.
        enqueue(messageServer().getAppTodoList(groupNumber, ts), 1082, groupNumber, listener);
    }

    /**
     * Loads a page of a group's pictures (request 1025, answered by a MediaPage); a null page is
     * the first one. The call is returned so the screen can cancel it.
     */
    public retrofit2.Call<MediaPage> queryGroupImages(String groupId, String groupNumber, Integer page,
                                                      Response.ResponseListener listener) {
        // The call is built with page exactly as given, null included.
        retrofit2.Call<MediaPage> call = messageServer().getGroupImages(groupNumber, page);
        GroupImageQuery query = new GroupImageQuery();
        // The data returned with the reply records a null page as index 0.
        query.setIndex(page == null ? 0 : page);
        enqueue(call, 1025, query, listener);
        return call;
    }

    // ---- message and reply rows kept locally ----

    private static final String AUTHORITY = ProviderUris.baseUri.getAuthority();

    /** Message types that take no replies: meetings (1040) and the status cards that are answered by agree/disagree (1104, 1105, 1234). */
    private static final java.util.Set<String> UNREPLYABLE_TYPES = new java.util.HashSet<String>(
            java.util.Arrays.asList("1040", "1104", "1105", "1234"));

    /** Types whose read counts are kept: opening their detail marks them read. */
    public static boolean isReadableType(String type) {
        // A null type is rejected before AppConfig.isBuiltInApp is consulted.
        return type != null && cn.soldalix.architecture.comm.AppConfig.isBuiltInApp(type);
    }

    public static boolean isReplyable(String type) {
        // All three tests must pass: a non-empty type, not in the no-reply set, and not an
        // official account type. For example, "1040" gives false and "" gives false.
        return !StringUtils.isEmpty(type) && !UNREPLYABLE_TYPES.contains(type) && !isReservedNo(type);
    }

    /** Adds the current user's id to a link as the userId parameter. */
    public static String appendUserParam(String url, String userId) {
        // url is returned unchanged when either part is empty.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(userId)) {
            return url;
        }
        // Uses & when url already holds a ?, and ? otherwise, and encodes the user id. For
        // example, "a?x=1" with "5" gives "a?x=1&userId=5", and "a" gives "a?userId=5".
        return url + (url.contains("?") ? "&" : "?") + "userId=" + Uri.encode(userId);
    }

    /** The link a message is shared with: the message link marked as shared by the user. */
    public static String buildShareUrl(String url, String userId) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // For example, "a" with user "5" gives "a?userId=5&share=1".
        return appendUserParam(url, userId) + "&share=1";
    }

    /** Name of the draft kept for a group's message type. */
    public static String getDraftName(String groupNumber, String messageType) {
        // For example, group "G1" and type "7" give "draft_G1_7", and a null group gives
        // "draft_null_7" through string concatenation.
        return "draft_" + groupNumber + "_" + messageType;
    }

    /** Removes the draft of a group's message type from the user's cache. */
    public static boolean deleteDraft(Context context, String groupNumber, String messageType, String userId) {
        // The name must be built by getDraftName, or the file is not found. The result is whatever
        // Utility.deleteCacheFile reports.
        return Utility.deleteCacheFile(context, userId, getDraftName(groupNumber, messageType));
    }

    /** Hides a message for good: its row is marked deleted ("d") locally. */
    public static boolean dismissForever(Context context, String groupNumber, String msgId, String userId) {
        ContentValues values = new ContentValues(1);
        // Only the status of the row becomes d: nothing is deleted and no observer is notified
        // here.
        values.put("status", "d");
        // True when a row of this user and message matched.
        return context.getContentResolver().update(getMessagesUri(groupNumber), values,
                "msgId=? AND userId=?", new String[]{msgId, userId}) > 0;
    }

    /** Removes a reply that was never sent, and tells the group's observers. */
    public static boolean deleteLocalReply(Context context, Uri uri, String groupNumber, String replyId, String msgId,
                                           String userId) {
        // The removal is delegated to NoticeRecord.deleteLocal on the given uri. The group's
        // message observers are told only when a row actually went.
        int rows = ContentQueries.NoticeRecord.deleteLocal(context, uri, replyId, userId);
        if (rows > 0) {
            notifyChange(context, getMessagesUri(groupNumber));
        }
        return rows > 0;
    }

    /** Fills a reply row from a reply. The row's setters are named by column position (see NoticeRecord). */
    private static ContentQueries.NoticeRecord toReplyRecord(Context context, Reply reply, String userId, int ls) {
        ContentQueries.NoticeRecord r = new ContentQueries.NoticeRecord();
        r.setUserId(userId);
        // The server id wins. A reply not yet sent falls back to its uuid. With neither, a fresh
        // local id is made and written back to the reply, so a later save of the same object
        // reuses it.
        String rId = reply.getId() != null ? String.valueOf(reply.getId()) : reply.getUuid();
        if (rId == null) {
            rId = newLocalId();
            reply.setUuid(rId);
        }
        r.setRId(rId);                                                        // rId
        if (reply.getMsgId() != null) {
            r.setMId(String.valueOf(reply.getMsgId()));                    // mId
        }
        r.setGNo(reply.getGroupNumber());                                      // gNo
        // The author is userId, falling back to fromUserId, and with both null fuId stays unset.
        Long from = reply.getUserId() != null ? reply.getUserId() : reply.getFromUserId();
        if (from != null) {
            r.setFuId(String.valueOf(from));                                   // fuId
        }
        r.setFun(reply.getUserName());                                           // fun
        r.setFua(reply.getAvatar());                                            // fua
        r.setContent(reply.getContent());                                          // content
        // A reply without a status is stored as "1".
        r.setStatus(reply.getStatus() != null ? reply.getStatus() : "1");       // status
        r.setRefId(reply.getRefId());                                             // refId
        r.setFcId(reply.getFromClientId());                                       // fcId
        if (reply.getReplyUserId() != null) {
            r.setTuId(String.valueOf(reply.getReplyUserId()));                    // tuId
        }
        r.setTuName(reply.getReplyToName());                                       // tuName
        r.setTuAvatar(reply.getReplyAvatar());                                     // tuAvatar
        List<String> notify = reply.getNotify();
        if (notify != null && !notify.isEmpty()) {
            // The notify list is stored as a JSON array string, and an empty list leaves nuIds
            // unset.
            r.setNuIds(GsonUtil.getGson().toJson(notify));                          // nuIds
        }
        r.setLs(ls);
        // A missing or unparsable create time falls back to now, while the modify time is always
        // now.
        Date created = reply.getCreateTime() == null ? null : DateTimeUtil.parseGmtTime(context, reply.getCreateTime());
        r.setCTime(created != null ? created.getTime() : System.currentTimeMillis());
        r.setMTime(System.currentTimeMillis());
        return r;
    }

    /**
     * Stores a reply of the user before it is sent (ls -12: waiting to send) in the group's reply
     * table; the returned row carries its local id, by which ReplySender sends it.
     */
    public static ContentQueries.NoticeRecord insertReply(Context context, Reply reply, String userId, Uri uri) {
        // An explicit uri wins over the group's reply table.
        Uri target = uri != null ? uri : getReplyUri(reply.getGroupNumber());
        ContentQueries.NoticeRecord record = toReplyRecord(context, reply, userId, -12);
        ContentValues values = new ContentValues();
        record.fillValues(values);
        Uri inserted = context.getContentResolver().insert(target, values);
        // A null insert result means the provider did not add the row. The caller gets null and no
        // observer is told.
        if (inserted == null) {
            return null;
        }
        try {
            // The row id is parsed from the returned URI. If that fails, the record gets -1
            // instead of the exception reaching the caller.
            record.setId(ContentUris.parseId(inserted));
        } catch (RuntimeException e) {
            record.setId(-1L);
        }
        // The group's message URI is notified rather than target, whichever table the row went to.
        notifyChange(context, getMessagesUri(reply.getGroupNumber()));
        return record;
    }

    /**
     * Stores replies from the server (ls -10) in the reply table: rows of the same reply id are
     * replaced. Deleted replies ("d") are removed. Observers are told when notify is set.
     */
    public static boolean saveReplies(Context context, List<Reply> replies, String userId, Uri uri, boolean notify) {
        // With no replies or no uri nothing is written, and the result is false.
        if (replies == null || replies.isEmpty() || uri == null) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // One ContentValues is reused. withValues copies the values into each operation, so
        // clearing and refilling it for the next reply leaves earlier operations intact.
        ContentValues values = new ContentValues();
        for (Reply reply : replies) {
            // Replies without a server id are skipped, since there is no rId to replace them by.
            if (reply == null || reply.getId() == null) {
                continue;
            }
            String rId = String.valueOf(reply.getId());
            // The old row of the reply is always deleted first. A reply seen again replaces its
            // row, and a status d reply just disappears.
            operations.add(ContentProviderOperation.newDelete(uri)
                    .withSelection("rId=? AND userId=?", new String[]{rId, userId}).build());
            if ("d".equals(reply.getStatus())) {
                continue;
            }
            values.clear();
            toReplyRecord(context, reply, userId, -10).fillValues(values);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }
        // If every reply was skipped, the empty batch still counts as saved and returns true.
        boolean saved = applyBatch(context, operations);
        if (saved && notify) {
            notifyChange(context, uri);
        }
        return saved;
    }

    private static boolean applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        // Nothing to apply counts as success, so callers get true without touching the provider.
        if (operations.isEmpty()) {
            return true;
        }
        try {
            // Every batch goes to AUTHORITY, so all URIs in one batch must belong to that
            // provider. Any failure is logged and reported as false instead of being thrown.
            context.getContentResolver().applyBatch(AUTHORITY, operations);
            return true;
        } catch (Exception e) {
            FileLogger.logError("MessageManager", "applyBatch error", e);
            return false;
        }
    }

    /**
     * The id a message is stored and opened under: the server's id, or the local id of a message
     * that has none yet.
     */
    private static String storedId(Message message) {
        // For example, id 42 gives "42", and a null id with a local msgId gives that local id.
        return message.getId() != null ? String.valueOf(message.getId()) : message.getMsgId();
    }

    /** The number of the group a message belongs to (a message from the server names it groupId). */
    private static String groupOf(Message message) {
        return message.getGroupNumber() != null ? message.getGroupNumber() : message.getGroupId();
    }

    /** Fills a message row from a message; ls is the local send state of the row. */
    private ContentQueries.BaseRecord toMessageRecord(Message message, String userId, int ls) {
        Context context = getContext();
        ContentQueries.BaseRecord r = new ContentQueries.BaseRecord();
        r.setUserId(userId);
        // Rows are keyed by storedId, the same id that saveMessages deletes and replaces by.
        r.setMsgId(storedId(message));
        if (message.getParentId() != null) {
            r.setPMsgId(String.valueOf(message.getParentId()));
        }
        r.setGNo(groupOf(message));
        r.setType(message.getType());
        r.setContent(message.getContent());
        r.setTitle(message.getTitle());
        r.setEx(message.getExtension());
        r.setMJson(message.getMsgJson());
        // The author is chosen as for replies: userId, falling back to fromUserId.
        Long from = message.getUserId() != null ? message.getUserId() : message.getFromUserId();
        if (from != null) {
            r.setFuId(String.valueOf(from));
        }
        r.setFun(message.getUserName());
        r.setFua(message.getUserAvatar());
        // A missing or unparsable time falls back to the current time, for the create time and the
        // modify time alike.
        Date created = message.getCreateTime() == null ? null : DateTimeUtil.parseGmtTime(context, message.getCreateTime());
        r.setCTime(created != null ? created.getTime() : System.currentTimeMillis());
        Date modified = message.getModifyTime() == null ? null : DateTimeUtil.parseGmtTime(context, message.getModifyTime());
        r.setMTime(modified != null ? modified.getTime() : System.currentTimeMillis());
        List<String> tags = message.getTags();
        if (tags != null && !tags.isEmpty()) {
            // Tags are stored as a JSON array string, and an empty list leaves the column unset.
            r.setTags(GsonUtil.getGson().toJson(tags));
        }
        r.setIsP(message.getIsPrivate());
        r.setUuid(message.getUuid());
        r.setSource(message.getSource());
        r.setSubType(message.getSubType());
        if (message.getRelationId() != null) {
            r.setRelationId(String.valueOf(message.getRelationId()));
        }
        r.setLs(ls);
        // Every row starts with status 1, whatever the message's own status was.
        r.setStatus("1");
        return r;
    }

    /**
     * Stores a message the user is about to send (ls -12: waiting to send) under a new local
     * message id, so SendMessageProcess can send it from the row. Returns the row, or null when it
     * could not be stored.
     */
    public ContentQueries.BaseRecord saveLocalMessage(Message message, String userId) {
        // Missing ids are filled in on the message object itself, so the caller sees the local
        // msgId and uuid afterwards.
        if (StringUtils.isEmpty(message.getMsgId())) {
            message.setMsgId(newLocalId());
        }
        if (StringUtils.isEmpty(message.getUuid())) {
            message.setUuid(newUuid());
        }
        if (message.getUserId() == null && !StringUtils.isEmpty(userId)) {
            // A non-numeric userId leaves the message's userId unset, and the parse failure is
            // ignored.
            try {
                message.setUserId(Long.valueOf(userId));
            } catch (NumberFormatException ignored) {
            }
        }
        ContentQueries.BaseRecord record = toMessageRecord(message, userId, -12);
        ContentValues values = new ContentValues();
        record.fillValues(values);
        Uri uri = getMessagesUri(message.getGroupNumber());
        // If the message row is not added, nothing else is written, since the attachments,
        // recipients and times all point at it.
        if (getContext().getContentResolver().insert(uri, values) == null) {
            return null;
        }
        // Each picked file waits as an attachment row (ls -1) for SendMessageProcess to upload it.
        List<Media> medias = message.getMedias();
        if (medias != null) {
            for (Media media : medias) {
                ContentQueries.AttachmentRecord attachment = new ContentQueries.AttachmentRecord();
                attachment.setUserId(userId);
                // Attachments are linked to the message through the stored local message id.
                attachment.setMsgId(record.getMsgId());
                attachment.setType(media.getType());
                attachment.setLUri(media.getLocalPath());
                attachment.setName(media.getFileName());
                attachment.setSize(media.getSize());
                // ls -1 marks the attachment as not uploaded yet.
                attachment.setLs(-1);
                attachment.setStatus("1");
                values.clear();
                attachment.fillValues(values);
                getContext().getContentResolver().insert(ProviderUris.Attachment.uri, values);
            }
        }
        // The recipients wait as the group's member rows (as saveMessages stores receivers), the
        // start and end times as time rows of the message: SendMessageProcess sends them from there.
        if (message.getToUsers() != null) {
            for (Praise to : message.getToUsers()) {
                values.clear();
                values.put("userId", userId);
                values.put("msgId", record.getMsgId());
                // msgId and mId both hold the local message id.
                values.put("mId", record.getMsgId());
                values.put("muId", String.valueOf(to.getUserId()));
                values.put("name", to.getName());
                values.put("type", to.getType());
                values.put("uType", to.getUserType());
                // Recipient rows go to the member table of the record's group number.
                getContext().getContentResolver().insert(getMemberUri(record.getGNo()), values);
            }
        }
        if (message.getTimes() != null) {
            for (MsgTime time : message.getTimes()) {
                values.clear();
                values.put("userId", userId);
                values.put("msgId", record.getMsgId());
                // timeId reuses the message id, so every time row of the message shares it.
                values.put("timeId", record.getMsgId());
                values.put("type", time.getType());
                values.put("time", time.getSetTime());
                values.put("status", "1");
                getContext().getContentResolver().insert(ProviderUris.MessageTips.uri, values);
            }
        }
        // Observers are told once, after the message and all its dependent rows are written.
        notifyChange(getContext(), uri);
        return record;
    }

    /**
     * Stores messages from the server in their group's message table (or messageUri when given):
     * rows of the same message id are replaced, deleted messages ("d") removed, a message's receivers
     * (its approvers) stored in memberUri (or the group's member table), and a message's
     * observers of replyUri, memberUri, timelineUri and statusUri told with them. Messages of the user get ls -15, others -10. The
     * stored ids are added to savedIds when given. Observers of the touched URIs are told when
     * notify is set.
     */
    public Flag saveMessages(List<? extends Message> messages, String userId, Uri messageUri, Uri replyUri,
                             Uri memberUri, Uri timelineUri, Uri statusUri, boolean clearGroup, boolean markRead,
                             boolean notify, boolean personal, ArrayList<String> savedIds) {
        Flag flag = new Flag();
        // An empty or null list reports success without touching the provider.
        if (messages == null || messages.isEmpty()) {
            flag.setSuccess(true);
            return flag;
        }
        Context context = getContext();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        java.util.HashSet<Uri> touched = new java.util.HashSet<Uri>();
        ContentValues values = new ContentValues();
        for (Message message : messages) {
            // Messages with no usable id are skipped and leave no trace in the batch.
            if (message == null || StringUtils.isEmpty(storedId(message))) {
                continue;
            }
            // Each message goes to messageUri when one is given, otherwise to its own group's
            // table, so one call may write to several groups.
            Uri uri = messageUri != null ? messageUri : getMessagesUri(groupOf(message));
            // With clearGroup set, the first message for a URI queues a delete of the user's
            // synced rows there (ls -10, -11 and -15). Rows waiting to send (ls -12) are kept.
            // touched makes this happen once per URI.
            if (clearGroup && !touched.contains(uri)) {
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("userId=? AND ls IN (?,?,?)", new String[]{userId, "-10", "-11", "-15"}).build());
            }
            touched.add(uri);
            String msgId = storedId(message);
            // The message's old row is deleted before the new one is inserted. A status d message
            // is only deleted.
            operations.add(ContentProviderOperation.newDelete(uri)
                    .withSelection("msgId=? AND userId=?", new String[]{msgId, userId}).build());
            if ("d".equals(message.getStatus())) {
                continue;
            }
            Long from = message.getUserId() != null ? message.getUserId() : message.getFromUserId();
            // The author id is compared with userId as text. For example, author 5 and userId "5"
            // match, while " 5" does not.
            boolean own = from != null && String.valueOf(from).equals(userId);
            ContentQueries.BaseRecord record = toMessageRecord(message, userId, own ? -15 : -10);
            // The user's own messages count as read even when markRead is false.
            if (markRead || own) {
                record.setReaded(1);
            }
            values.clear();
            record.fillValues(values);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
            // Receiver rows are replaced: the old ones are deleted even when the new message has
            // no receivers.
            Uri members = memberUri != null ? memberUri : getMemberUri(groupOf(message));
            operations.add(ContentProviderOperation.newDelete(members)
                    .withSelection("msgId=? AND userId=?", new String[]{msgId, userId}).build());
            if (message.getReceivers() != null) {
                for (Praise receiver : message.getReceivers()) {
                    // Each receiver row also stores its status, which the recipient rows from
                    // saveLocalMessage do not have.
                    operations.add(ContentProviderOperation.newInsert(members).withValue("userId", userId)
                            .withValue("msgId", msgId).withValue("mId", msgId).withValue("muId", String.valueOf(receiver.getUserId()))
                            .withValue("name", receiver.getName()).withValue("type", receiver.getType())
                            .withValue("status", receiver.getStatus()).build());
                }
            }
            // savedIds receives ids in input order, duplicates included, while deleted messages
            // are not added.
            if (savedIds != null) {
                savedIds.add(msgId);
            }
        }
        // The whole list is one batch, so a failure loses every message of the call, not just one.
        boolean saved = applyBatch(context, operations);
        flag.setSuccess(saved);
        // flag is true only if the batch was applied and at least one message reached a table. A
        // list of only skipped messages gives success true and flag false.
        flag.setFlag(saved && !touched.isEmpty());
        if (saved && notify) {
            for (Uri uri : touched) {
                notifyChange(context, uri);
            }
            // Each of the four extra URIs is notified only when not null.
            for (Uri uri : new Uri[]{replyUri, memberUri, timelineUri, statusUri}) {
                if (uri != null) {
                    notifyChange(context, uri);
                }
            }
        }
        return flag;
    }

    /**
     * Whether a personal message (extension type 1 or 2) may raise a notification: the user must
     * still be a member of its group.
     */
    public boolean checkPermission(Message message, String userId) {
        String groupNumber = message.getGroupNumber();
        if (StringUtils.isEmpty(groupNumber)) {
            // A message without a group number is always allowed.
            return true;
        }
        return ContentQueries.GroupMember.existsMember(getContext(), groupNumber, userId, userId);
    }

    /** The tag of the message cache of the current user (request results are kept under it). */
    public String getKeyTag() {
        // For example, user "5" gives "message_5". The tag follows getCurrentUserId, so it changes
        // with the logged-in user.
        return "message_" + getCurrentUserId();
    }

    /**
     * Toggles the user's like of a message: the user's row in the group's praise table (mId -1, the
     * name that a sent reply carries) is added or marked deleted at once, and the change is sent
     * (request 1031, answered by a PraiseListResp).
     */
    public LikeResult toggleLike(String msgId, String groupNumber, String userId, int mode, Uri uri,
                                 Response.ResponseListener listener) {
        return toggleLike(msgId, groupNumber, userId, mode, uri, listener, 1031);
    }

    /**
     * Praises (or takes back the praise of) a message like toggleLike, answered as request 1028
     * (a PraiseListResp). The holder's flag is true when the message is praised now.
     */
    public FlagHolder praiseMessage(String msgId, String groupNumber, String userId, int mode, Uri uri,
                                    Response.ResponseListener listener) {
        // success is set to true without waiting for the server, and flag mirrors the local
        // toggle.
        LikeResult result = toggleLike(msgId, groupNumber, userId, mode, uri, listener, 1028);
        FlagHolder holder = new FlagHolder();
        holder.setSuccess(true);
        holder.setFlag(result.isLiked());
        return holder;
    }

    private LikeResult toggleLike(String msgId, String groupNumber, String userId, int mode, Uri uri,
                                  Response.ResponseListener listener, int requestId) {
        Uri praiseUri = getPraiseUri(groupNumber);
        // The same three arguments serve the query and the un-like update: the message, the
        // praising user and the owner of the rows, both being the current user.
        String[] args = new String[]{msgId, userId, userId};
        // Rows with status d do not count, so a message un-liked earlier can be liked again.
        Cursor cursor = getContext().getContentResolver().query(praiseUri, new String[]{"msgId"},
                "msgId=? AND muId=? AND userId=? AND status NOT IN ('d')", args, null);
        boolean liked;
        try {
            // No live row means the user has not liked the message yet, so this call likes it. For
            // example, zero rows gives liked true.
            liked = ContentQueries.countRows(cursor) < 1;
        } finally {
            // The cursor is closed even if counting throws.
            ContentQueries.closeQuietly(cursor);
        }
        if (liked) {
            ContentValues values = new ContentValues();
            values.put("msgId", msgId);
            values.put("mId", "-1");
            values.put("muId", userId);
            values.put("userId", userId);
            ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getContext(), groupNumber, userId, userId);
            // The user's member name in the group is preferred, and without a member row the
            // account name is used.
            values.put("name", member != null ? member.getName() : UserInfo.getInstance().getName());
            values.put("status", "1");
            values.put("pr", 1);
            // cTime is stored as milliseconds in text form.
            values.put("cTime", String.valueOf(System.currentTimeMillis()));
            getContext().getContentResolver().insert(praiseUri, values);
        } else {
            ContentValues values = new ContentValues(1);
            values.put("status", "d");
            // Un-liking marks every matching row d instead of deleting it, and the query above
            // then ignores those rows.
            getContext().getContentResolver().update(praiseUri, values, "msgId=? AND muId=? AND userId=?", args);
        }
        // Observers are told of the local change before the request is even sent.
        notifyChange(getContext(), uri != null ? uri : getMessagesUri(groupNumber));
        Praise praise = new Praise();
        try {
            // A non-numeric id leaves that praise field unset, and the request is still sent.
            praise.setMsgId(Long.valueOf(msgId));
            praise.setUserId(Long.valueOf(userId));
        } catch (NumberFormatException ignored) {
        }
        praise.setGroupId(groupNumber);
        // The server gets status 1 for a like and d for an un-like.
        praise.setStatus(liked ? "1" : "d");
        PraiseReq req = new PraiseReq();
        req.setPraise(praise);
        enqueue(messageServer().like(req), requestId, req, listener);
        LikeResult result = new LikeResult();
        result.setLiked(liked);
        return result;
    }

    /**
     * Toggles the user's favourite mark of a message: the row's favourite column (isc) changes at once and is sent (request 1080). Returns null when not stored.
     */
    public FavoriteResult toggleFavorite(String msgId, String groupNumber, String userId, int mode, Uri uri,
                                         Response.ResponseListener listener) {
        // The row is looked up in the same table that is updated next.
        Uri target = uri != null ? uri : getMessagesUri(groupNumber);
        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.queryRecord(getContext(), target, msgId, userId);
        if (record == null) {
            // With no stored row nothing changes, no request is sent and the caller gets null.
            return null;
        }
        // Anything but "1", null included, counts as not favourited, so this toggle writes "1".
        boolean favorited = !"1".equals(record.getIsc());
        ContentValues values = new ContentValues(1);
        values.put("isc", favorited ? "1" : "0");
        getContext().getContentResolver().update(target, values, "msgId=? AND userId=?", new String[]{msgId, userId});
        // The new state travels as the message's flag, with the action favorite.
        Message message = statusMessage(groupNumber, msgId, userId, favorited ? "1" : "0", null);
        message.setAction("favorite");
        enqueue(messageServer().updateMessageStatus(message), 1080, message, listener);
        FavoriteResult result = new FavoriteResult();
        result.setFavorited(favorited);
        return result;
    }

    // ---- requests on one message ----

    /** A message carrying only what a state change of one message needs. */
    private static Message statusMessage(String groupNumber, String msgId, String userId, String status, String type) {
        Message message = new Message();
        message.setMsgId(msgId);
        message.setGroupNumber(groupNumber);
        // An empty or non-numeric userId leaves the message's userId unset.
        if (!StringUtils.isEmpty(userId)) {
            try {
                message.setUserId(Long.valueOf(userId));
            } catch (NumberFormatException ignored) {
            }
        }
        // Only non-null status and type are copied, so a null leaves the field as a new Message
        // has it.
        if (status != null) {
            message.setFlag(status);
        }
        if (type != null) {
            message.setType(type);
        }
        return message;
    }

    private static ArrayList<String> toList(String[] ids) {
        ArrayList<String> list = new ArrayList<String>();
        if (ids != null) {
            // A null array gives an empty list, so callers never get null.
            java.util.Collections.addAll(list, ids);
        }
        return list;
    }

    /** Sets the state of a message (request 1043, answered by a MessageResp). */
    public void updateStatus(String groupNumber, String msgId, String userId, String status, String type, int mode,
                             Response.ResponseListener listener, Uri uri) {
        Message message = statusMessage(groupNumber, msgId, userId, status, type);
        // Task, card and rule changes all go through updateMessageStatus. They differ in the
        // fields set and in the reply id (1043, 1041, 1037 or 1080).
        enqueue(messageServer().updateMessageStatus(message), 1043, message, listener);
    }

    /** Sets the state of a task message, with its extra data (request 1043). */
    public void updateTaskStatus(String groupNumber, String msgId, String userId, String status, String extra,
                                 String type, int mode, Response.ResponseListener listener, Uri uri) {
        Message message = statusMessage(groupNumber, msgId, userId, status, type);
        message.setExtra(extra);
        enqueue(messageServer().updateMessageStatus(message), 1043, message, listener);
    }

    /** Sets the state of a card message (request 1041, answered by a MessageResp). */
    public void updateCardStatus(String groupNumber, String msgId, String userId, String status, String type, int mode,
                                 Response.ResponseListener listener, Uri uri) {
        Message message = statusMessage(groupNumber, msgId, userId, status, type);
        // The body is the same as in updateStatus, but the reply comes as 1041 instead of 1043.
        enqueue(messageServer().updateMessageStatus(message), 1041, message, listener);
    }

    public void updateCardStatusWithRemark(String groupNumber, String msgId, String userId, String status, String type,
                                           String remark, int mode, Response.ResponseListener listener, Uri uri) {
        Message message = statusMessage(groupNumber, msgId, userId, status, type);
        message.setRemark(remark);
        enqueue(messageServer().updateMessageStatus(message), 1041, message, listener);
    }

    /** Agrees or disagrees (status 4 / 5) with an option of a message (request 1037). */
    public void submitOption(String groupNumber, String msgId, String userId, Object option, String status, String type,
                             int mode, Response.ResponseListener listener, Uri uri) {
        Message message = statusMessage(groupNumber, msgId, userId, status, type);
        if (option != null) {
            // The option object is sent as JSON in extra, and a null option leaves extra unset.
            message.setExtra(GsonUtil.getGson().toJson(option));
        }
        enqueue(messageServer().updateMessageStatus(message), 1037, message, listener);
    }

    /** Hands a message on to a member (request 1037). */
    public void assignMember(String groupNumber, String memberId, String userId, GroupRelationInfo info, String memberName,
                             int mode, Response.ResponseListener listener, Uri uri) {
        // A null info sends no message id at all.
        Message message = statusMessage(groupNumber, info == null ? null : info.getMsgId(), userId, null, null);
        message.setAction("assign");
        message.setMemberName(memberName);
        if (!StringUtils.isEmpty(memberId)) {
            // memberId must be numeric when not empty, because Long.valueOf throws before anything
            // is sent.
            message.setTargetId(Long.valueOf(memberId));
        }
        enqueue(messageServer().updateMessageStatus(message), 1037, message, listener);
    }

    /** Sends an approval reply with a signed file to the approver (request 1037). */
    public void sendRelationMessageWithFile(String groupNumber, String msgId, String userId, GroupRelationInfo approver,
                                            String type, int status, String fileUrl, File file,
                                            Response.ResponseListener listener, Uri uri) {
        Message message = statusMessage(groupNumber, msgId, userId, String.valueOf(status), type);
        message.setAttachmentPath(fileUrl);
        if (file != null) {
            message.setAttachmentName(file.getName());
        }
        if (approver != null) {
            // The approver is sent as JSON in extra, and the file only by its URL and name.
            message.setExtra(GsonUtil.getGson().toJson(approver));
        }
        enqueue(messageServer().updateMessageStatus(message), 1037, message, listener);
    }

    /** Rates a message (request 1037). */
    public void submitScore(String msgId, String groupNumber, int score, String remark, String userId, String url,
                            Response.ResponseListener listener) {
        Message message = statusMessage(groupNumber, msgId, userId, null, null);
        message.setScore(score);
        message.setRemark(remark);
        message.setShareUrl(url);
        // Goes through submitScore instead of updateMessageStatus, but shares id 1037 with the
        // option and assignment replies.
        enqueue(messageServer().submitScore(message), 1037, message, listener);
    }

    /** Attends (5) or declines (4) meetings (request 1080, answered by a MessageResp). */
    public void replyMeeting(String groupNumber, String[] msgIds, String userId, int mode, Uri uri, String status,
                             Response.ResponseListener listener) {
        Message message = statusMessage(groupNumber, null, userId, status, "1040");
        // The ids are joined with commas. For example, {"1","2"} gives "1,2", and a null array
        // gives "".
        message.setData(android.text.TextUtils.join(",", toList(msgIds)));
        enqueue(messageServer().updateMessageStatus(message), 1080, message, listener);
    }

    /** Signs messages as received (request 1080). */
    public void signMessages(String groupNumber, String[] msgIds, String userId, int mode, Uri uri,
                             Response.ResponseListener listener) {
        // The status here is the word sign rather than a number.
        Message message = statusMessage(groupNumber, null, userId, "sign", null);
        message.setData(android.text.TextUtils.join(",", toList(msgIds)));
        enqueue(messageServer().updateMessageStatus(message), 1080, message, listener);
    }

    /** Sets the mark state of a message (request 1080). */
    public void updateMarkState(String groupNumber, String msgId, String userId, int markState, int mode, Uri uri,
                                Response.ResponseListener listener) {
        // The type is fixed at 1020 and the state goes as the flag text. For example, 2 becomes
        // "2".
        Message message = statusMessage(groupNumber, msgId, userId, String.valueOf(markState), "1020");
        enqueue(messageServer().updateMessageStatus(message), 1080, message, listener);
    }

    /** Pins (topFlag on) or unpins a message (request 1080). */
    public void setTop(String groupNumber, String msgId, String userId, int topFlag, Integer type, String topType,
                       int mode, Response.ResponseListener listener, Uri uri) {
        // A null Integer type sends no type, and otherwise its text. For example, 3 gives "3".
        Message message = statusMessage(groupNumber, msgId, userId, null, type == null ? null : String.valueOf(type));
        message.setIsTop(topFlag);
        message.setTopType(topType);
        enqueue(messageServer().updateMessageStatus(message), 1080, message, listener);
    }

    public void setTop(String groupNumber, String msgId, String userId, int topFlag, String type, String topType,
                       int mode, Response.ResponseListener listener, Uri uri) {
        // Same as the overload above, with the type already in text form.
        Message message = statusMessage(groupNumber, msgId, userId, null, type);
        message.setIsTop(topFlag);
        message.setTopType(topType);
        enqueue(messageServer().updateMessageStatus(message), 1080, message, listener);
    }

    /** Deletes a message on the server (request 1080); the row goes with the next sync. */
    public void deleteMessage(Uri uri, String groupNumber, String category, String msgId, String userId, int mode,
                              Response.ResponseListener listener) {
        // Sends status d with the category name. No local row is touched here.
        Message message = statusMessage(groupNumber, msgId, userId, "d", null);
        message.setCategoryName(category);
        enqueue(messageServer().deleteMessage(message), 1080, message, listener);
    }

    public void requestDeleteMessage(Uri uri, String groupNumber, String type, String msgId, String userId, int mode,
                                     Response.ResponseListener listener) {
        // Uses the same delete endpoint with a type instead of a category, and replies as 1041.
        Message message = statusMessage(groupNumber, msgId, userId, "d", type);
        enqueue(messageServer().deleteMessage(message), 1041, message, listener);
    }

    /** Hides a message for the user on the server (request 1080). */
    public void hideMessage(Uri uri, String groupNumber, String category, String msgId, String userId, int mode,
                            Response.ResponseListener listener) {
        // Sends status h with the category through hideMessage, and leaves local rows untouched.
        Message message = statusMessage(groupNumber, msgId, userId, "h", null);
        message.setCategoryName(category);
        enqueue(messageServer().hideMessage(message), 1080, message, listener);
    }

    /** Confirms a message by its extra data (request 1041). */
    public void confirmMessage(String extra, String groupNumber, String userId, Response.ResponseListener listener) {
        // No message id is sent: the extra data alone identifies what is confirmed, under the
        // fixed type 120601.
        Message message = statusMessage(groupNumber, null, userId, null, "120601");
        message.setExtra(extra);
        enqueue(messageServer().confirmMessage(message), 1041, message, listener);
    }

    /** Recommends a message to the class screen (request 1041). */
    public void recommendToScreen(String groupNumber, String msgId, String action, String categoryId, String userId,
                                  Response.ResponseListener listener) {
        Message message = statusMessage(groupNumber, msgId, userId, null, null);
        message.setAction(action);
        if (!StringUtils.isEmpty(categoryId)) {
            // categoryId must be numeric when not empty, because Long.valueOf throws otherwise.
            message.setCategoryId(Long.valueOf(categoryId));
        }
        enqueue(messageServer().recommend(message), 1041, message, listener);
    }

    /** Accepts (2) or rejects (3) a recommendation (request 1041). */
    public void reviewRecommend(String msgId, String groupNumber, String recommendId, String status, int mode,
                                String userId, Uri uri, Response.ResponseListener listener) {
        Message message = statusMessage(groupNumber, msgId, userId, status, null);
        // The recommendation id goes in recommend, and the status carries the decision.
        message.setRecommend(recommendId);
        enqueue(messageServer().reviewRecommend(message), 1041, message, listener);
    }

    /** Publishes a message as a resource of groups (request 7426, answered by a MessageResp). */
    public void publishResource(String userId, Long msgId, String type, String sourceMsgId, String action,
                                String groupNumber, List<String> groupNumbers, Response.ResponseListener listener) {
        // A null msgId sends no id. groupNumbers are joined with commas, and a null list sends "".
        Message message = statusMessage(groupNumber, msgId == null ? null : String.valueOf(msgId), userId, null, type);
        message.setAction(action);
        // sourceMsgId is sent as the parent message id.
        message.setParentMsgId(sourceMsgId);
        message.setData(groupNumbers == null ? "" : android.text.TextUtils.join(",", groupNumbers));
        enqueue(messageServer().publishResourceMessage(message), 7426, message, listener);
    }

    /** Loads a message for sharing; action tells the screen what the answer is for (request 1032). */
    public void queryMessage(Message message, String userId, int action, Uri uri, Response.ResponseListener listener) {
        QueryParams params = new QueryParams();
        // The request data is only the action. The message is the body sent and does not come back
        // as data.
        params.setAction(action);
        enqueue(messageServer().getShareInfo(message), 1032, params, listener);
    }

    /** Asks for the QR code file of a message (request 1078, answered by a MessageResp). */
    public void downloadQrCode(String msgId, Response.ResponseListener listener) {
        // msgId is the request data, so the listener knows whose QR code was returned.
        enqueue(messageServer().getQrCodeFile(msgId), 1078, msgId, listener);
    }

    /** Loads one message (request 1034, answered by a MessageResp). */
    public void loadMessageDetail(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        // The id is the same as REQUEST_DETAIL, but the data is a String, so onResponse never
        // stores this reply.
        enqueue(messageServer().getMessageDetail(msgId), 1034, msgId, listener);
    }

    /** Updates an item of a message (request 1041). */
    public void updateItem(ItemInfo item, Response.ResponseListener listener) {
        // The item is both the body and the request data.
        enqueue(messageServer().updateItem(item), 1041, item, listener);
    }

    /** Saves a message template (request 1080, answered by a MessageListResp). */
    public void saveTemplate(MessageItem item, Response.ResponseListener listener) {
        enqueue(messageServer().saveTemplate(item), 1080, item, listener);
    }

    /** Changes the text (category) of a group message (request 1036, answered by a MessageListResp). */
    public void updateGroupMessageText(String userId, String groupNumber, Message message, Response.ResponseListener listener) {
        // The group number is set on the caller's own message object. The CommentRequest has no
        // URI, so the reply is not stored.
        message.setGroupNumber(groupNumber);
        enqueue(messageServer().updateMessageText(message), 1036, new CommentRequest(message, userId), listener);
    }

    /** Updates a published group message (request 1027). */
    public void updateGroupMessage(Message message, String userId, Response.ResponseListener listener) {
        // Same as updateMessage with flag 0 and no URI, replying as 1027.
        updateMessage(message, userId, 0, listener, null);
    }

    /** Publishes a leave request (request 1026). */
    public void publishLeaveMessage(LeaveMessageData message, String userId, boolean showProgress,
                                    Response.ResponseListener listener) {
        // LeaveMessageData is passed where a Message is expected, so it goes out as an ordinary
        // publish under 1026.
        publishMessage(message, userId, listener);
    }

    /**
     * Presents greeting card category categoryId of message msgId to contactId with the text
     * content (request 1050 with the caller's sequence, answered by a GreetingCardInfo).
     */
    public void giveGreetingCard(String msgId, Long categoryId, String content, String contactId, String userId,
                                 int seq, Response.ResponseListener listener) {
        cn.soldalix.groups.logic.transport.data.GreetingCardInfo card =
                new cn.soldalix.groups.logic.transport.data.GreetingCardInfo();
        card.setMsgId(msgId);
        card.setCategoryId(categoryId);
        card.setContent(content);
        card.setContactId(contactId);
        card.setUserId(userId);
        // The caller's seq is the whole request data, so the listener can compare it with the
        // latest seq it sent.
        SeqData data = new SeqData();
        data.setSeq(seq);
        enqueue(messageServer().giveGreetingCardAsPresent(card), 1050, data, listener);
    }

    /** Publishes a book review (request 1026, answered by a MessageListResp). */
    public void publishAddBookComment2(Message message, String userId, boolean showProgress,
                                       Response.ResponseListener listener) {
        // Uses a different endpoint from publishMessage but the same id, and again no URI is set.
        enqueue(messageServer().publishAddBookComment(wrap(message)), REQUEST_PUBLISH,
                new CommentRequest(message, userId), listener);
    }

    /** Publishes the grade of a homework (request 1075, answered by a MessageListResp). */
    public void publishHomeworkGrade2(String userId, String groupId, boolean showProgress, HomeworkSubmit submit,
                                      Response.ResponseListener listener) {
        // The submit object is both the body and the request data.
        enqueue(messageServer().publishHomeworkGrade(submit), 1075, submit, listener);
    }

    /** Loads how often a model essay was read (request 1069, answered by a MediaListResp). */
    public void getEssayReadCounts(String userId, String groupId, String sourceId, Response.ResponseListener listener) {
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("sourceId", sourceId);
        // sourceId alone is the request data. Both map entries are put even when null.
        enqueue(messageServer().getModelEssayReadedCounts(params), 1069, sourceId, listener);
    }

    /** Loads model essays of a message; the requestId is the caller's (answered by a MessageListResp). */
    public retrofit2.Call<MessageListResp> queryModel(String userId, int requestId, String msgId, String groupNumber, RequestBody body,
                           Response.ResponseListener listener) {
        // A missing body becomes an empty JSON object with the JSON media type.
        if (body == null) {
            body = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), "{}");
        }
        // There is no message in the data, but the group's table is the URI, so onResponse stores
        // the returned essays there.
        CommentRequest data = new CommentRequest(null, userId);
        data.setUri(getMessagesUri(groupNumber));
        // requestId is sent to the server as well as being the id the reply comes back under.
        retrofit2.Call<MessageListResp> call = messageServer().queryModel(requestId, msgId, groupNumber, body);
        enqueue(call, requestId, data, listener);
        return call;
    }

    /** Loads the tag count of a group's search (request 1048, answered by a CountResp). */
    public void loadGroupTagCount(String userId, String groupId, String tag, Response.ResponseListener listener) {
        CountResp.TaggingRequest request = new CountResp.TaggingRequest();
        request.setGroupId(groupId);
        request.setTaggings(tag);
        // The tagging request is both the body and the request data.
        enqueue(messageServer().getGroupTaggentCount(request), 1048, request, listener);
    }

    /** Loads the summary table of a message type in a group (request 10497, answered by a ReportPage). */
    public void loadSummary(String groupId, String type, String userId, Response.ResponseListener listener) {
        // The group goes in the groupId field, not the group number, for this summary.
        Message message = new Message();
        message.setGroupId(groupId);
        message.setType(type);
        enqueue(messageServer().querySummary(message), 10497, message, listener);
    }

    /** Loads the user's latest message of each group (request 1088, answered by a MessageListResp). */
    public void refresh(Response.ResponseListener listener) {
        // The current user's id is the request data, read at the moment of the call.
        enqueue(messageServer().getLatestMessages(), 1088, getCurrentUserId(), listener);
    }

    /** Loads the latest message descriptions of a group (request 1090, answered by a MessageListResp). */
    public void requestLatestDes(String userId, String groupNumber, Response.ResponseListener listener) {
        enqueue(messageServer().getLatestDes(groupNumber), 1090, groupNumber, listener);
    }

    /** Submits the answers of a question through the given path (request 1029, answered by a MessageListResp). */
    public void submitQuestion2(String submitUrl, QuestionInfo.Question question, String categoryId, String userId,
                                Uri uri, Response.ResponseListener listener) {
        // The question is the body, and categoryId comes back as the request data.
        enqueue(messageServer().submitQuestion(question), 1029, categoryId, listener);
    }

    /**
     * Sends the user's answers to the questions of message msgId of a group (request 1027,
     * answered by a MessageListResp whose messages are stored in uri).
     */
    public void sendJoinRequest(String groupNumber, String msgId, String userId, QuestionInfo.Question question, int mode,
                                Response.ResponseListener listener, Uri uri, String type) {
        // With a URI, onResponse stores the returned messages there. The id 1027 is the same as
        // REQUEST_UPDATE.
        CommentRequest data = new CommentRequest(null, userId);
        data.setUri(uri);
        enqueue(messageServer().submitQuestion(question), 1027, data, listener);
    }

    // ---- replies ----

    /** Sends a reply (request 1029, answered by a ReplyResp). */
    public void sendReply(Reply reply, String userId, Response.ResponseListener listener) {
        // The reply data carries the text separately, together with the group's reply URI.
        ReplyData data = new ReplyData();
        data.setReply(reply);
        data.setContent(reply.getContent());
        data.setUri(getReplyUri(reply.getGroupNumber()));
        enqueue(messageServer().addReply(reply), 1029, data, listener);
    }

    /** Loads a page of a message's replies (request 1046, answered by a ReplyResp). */
    public void loadReplies(String msgId, String groupNumber, Integer page, Response.ResponseListener listener) {
        ReplyRequest data = new ReplyRequest();
        // A null page is passed as-is to the server and recorded as a null cursor.
        data.setCursor(page);
        enqueue(messageServer().queryReplies(msgId, page), 1046, data, listener);
    }

    /** Deletes a reply on the server (request 1033, answered by a BaseResp). */
    public void deleteReply(Uri uri, String replyId, String groupNumber, String type, String userId,
                            Response.ResponseListener listener) {
        Reply reply = new Reply();
        // replyId must be numeric, because Long.valueOf throws before anything is sent.
        reply.setId(Long.valueOf(replyId));
        reply.setGroupNumber(groupNumber);
        reply.setType(type);
        ReplyData data = new ReplyData();
        data.setReply(reply);
        data.setUri(uri);
        enqueue(messageServer().removeReply(reply), 1033, data, listener);
    }

    public void requestDeleteReply(String replyId, String groupNumber, String msgId, String userId,
                                   Response.ResponseListener listener) {
        // Uses the group's reply table as the URI and no type.
        deleteReply(getReplyUri(groupNumber), replyId, groupNumber, null, userId, listener);
    }

    public void requestDeleteReplyByUri(Uri uri, String replyId, String groupNumber, String msgId, String userId,
                                        Response.ResponseListener listener) {
        deleteReply(uri, replyId, groupNumber, null, userId, listener);
    }

    // ---- lists ----

    private CommentRequest listRequest(Message message, String userId, int sequence, Uri uri) {
        // sequence fills both position and requestIndex, while pageIndex stays 0.
        CommentRequest data = new CommentRequest(message, userId);
        data.setPosition(sequence);
        data.setRequestIndex(sequence);
        data.setUri(uri);
        return data;
    }

    /**
     * Loads a page of messages matching message (request 1024, answered by a MessageListResp); the
     * messages are stored in uri before the screen hears of them. The page is the one message names
     * (none: the first); sequence tags the answer, loaderId is the caller's list.
     */
    public retrofit2.Call<MessageListResp> loadMessages(Message message, String userId, int sequence, int loaderId,
                                                        Uri uri, Response.ResponseListener listener) {
        // The page is whatever message already holds.
        retrofit2.Call<MessageListResp> call = messageServer().queryMessages(message);
        enqueue(call, 1024, listRequest(message, userId, sequence, uri), listener);
        return call;
    }

    /**
     * Searches everything of a group for the keyword (request 1085, answered by a TemplateListResp
     * with the members and a page of messages); the messages are stored in uri before the screen
     * hears of them, and the request carries the sequence number of the search.
     */
    public retrofit2.Call<cn.soldalix.groups.logic.transport.data.TemplateListResp> searchAll(String keyword,
            String groupNumber, String userId, int sequence, String searchType, Uri uri,
            Response.ResponseListener listener) {
        Message message = new Message();
        // The keyword is set as content, so the returned data shows what was searched.
        message.setGroupNumber(groupNumber);
        message.setContent(keyword);
        retrofit2.Call<cn.soldalix.groups.logic.transport.data.TemplateListResp> call =
                messageServer().searchAll(keyword, groupNumber, userId, searchType);
        // listRequest carries the sequence and uri, and onResponse's TemplateListResp branch
        // stores the messages found.
        enqueue(call, 1085, listRequest(message, userId, sequence, uri), listener);
        return call;
    }

    /**
     * Loads a page of the contracts converted from product productId in group groupNumber (request
     * 1024, answered by a MessageListResp and stored in uri); lastName, the name of the last item
     * loaded, is the cursor of the next page (null for the first).
     */
    public retrofit2.Call<MessageListResp> queryConvertMessages(String groupNumber, String userId, int page, int pageSize,
                                                                Uri uri, String productId, Response.ResponseListener listener,
                                                                String lastName) {
        Message message = new Message();
        message.setGroupNumber(groupNumber);
        // Here message.page holds the page size, while listRequest gets page as the sequence.
        message.setPage(pageSize);
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("groupNumber", groupNumber);
        if (!StringUtils.isEmpty(productId)) {
            params.put("productId", productId);
        }
        // currentPage and pageSize are always sent, and productId and name only when not empty.
        params.put("currentPage", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        if (!StringUtils.isEmpty(lastName)) {
            params.put("name", lastName);
        }
        retrofit2.Call<MessageListResp> call = messageServer().getConvertMessagesByProductId(params);
        enqueue(call, 1024, listRequest(message, userId, page, uri), listener);
        return call;
    }

    public retrofit2.Call<MessageListResp> requestMessage(Message message, String userId, int sequence, int role,
                                                          Uri uri, Response.ResponseListener listener) {
        // Passes 20 as loaderId to loadMessages.
        return loadMessages(message, userId, sequence, 20, uri, listener);
    }

    public retrofit2.Call<MessageListResp> getMessageList(GetMessageListOptions options, String userId, int sequence,
                                                          int pageSize, Uri uri, Response.ResponseListener listener) {
        // pageSize is written into the caller's options object, which the caller sees changed.
        options.setPage(pageSize);
        retrofit2.Call<MessageListResp> call = messageServer().queryMessageList(options);
        // The options object goes to listRequest where a Message is expected, so it is the message
        // that comes back in the data.
        enqueue(call, 1024, listRequest(options, userId, sequence, uri), listener);
        return call;
    }

    public retrofit2.Call<MessageListResp> queryMessageList(GetMessageListOptions options, String userId, int sequence,
                                                            int contentType, Uri uri, Integer totalCount,
                                                            Response.ResponseListener listener) {
        // contentType is written into options as loadType text, changing the caller's object.
        options.setLoadType(String.valueOf(contentType));
        retrofit2.Call<MessageListResp> call = messageServer().queryMessageList(options);
        enqueue(call, 1024, listRequest(options, userId, sequence, uri), listener);
        return call;
    }

    // ---- further requests ----

    /**
     * Loads a page of messages matching message under the caller's request id (answered by a
     * MessageListResp); a null page is the first one.
     */
    public retrofit2.Call<MessageListResp> requestGroupMessages(int requestId, Message message, String userId, int sequence,
                                                                Integer page, Response.ResponseListener listener) {
        // A null page keeps the message's own page.
        if (page != null) {
            message.setPage(page);
        }
        retrofit2.Call<MessageListResp> call = messageServer().queryMessages(message);
        // There is no URI, so onResponse stores nothing for these answers.
        enqueue(call, requestId, listRequest(message, userId, sequence, null), listener);
        return call;
    }

    /** Sends the answers of a questionnaire (request 1060, answered by a BaseResp). */
    public void submitQuestionnaire(String userId, QuestionInfo info, Response.ResponseListener listener) {
        enqueue(messageServer().submitQuestionnaire(info), 1060, info, listener);
    }

    /** Loads a questionnaire with its questions (request 1077, answered by a QuestionInfo). */
    public void getQuestionnaireDetail(String userId, String msgId, Response.ResponseListener listener) {
        enqueue(messageServer().getQuestionnaireDetail(msgId), 1077, msgId, listener);
    }

    /** Sends a teacher appraisal (request 1068, answered by a BaseResp). */
    public void submitTeacherAppraisal(String userId, QuestionInfo info, Response.ResponseListener listener) {
        enqueue(messageServer().submitTeacherAppaisal(info), 1068, info, listener);
    }

    /** Asks whether a CRM plan of the range's start already exists (request 1074, answered by a BaseResp). */
    public void queryCrmPlanExisted2(String groupNumber, String userId, cn.soldalix.groups.logic.transport.data.TitledDateRange range,
                                     Response.ResponseListener listener) {
        // The range start is sent as milliseconds text, and a null start date throws here.
        String ts = String.valueOf(range.getStartDate().getTime());
        enqueue(messageServer().queryCrmPlanExisted(groupNumber, userId, ts), 1074, range, listener);
    }

    /** Asks whether a week plan of the range's start already exists (request 1047, answered by a BaseResp). */
    public void queryWeekPlan(String groupNumber, String userId, cn.soldalix.groups.logic.transport.data.TitledDateRange range,
                              Response.ResponseListener listener) {
        // Here the start is sent as a long rather than as text.
        enqueue(messageServer().queryWeekPlanExisted(groupNumber, userId, range.getStartDate().getTime()), 1047, range, listener);
    }

    /** Loads a page of a message's replies (request 1046, answered by a ReplyListResp). */
    public void requestReplyList(String msgId, String userId, int page, int pageSize, Response.ResponseListener listener) {
        // msgId is the request data. loadReplies sends a ReplyRequest under the same id 1046.
        enqueue(messageServer().getReplyList(msgId, page, pageSize), 1046, msgId, listener);
    }

    /** Publishes a homework grade (request 1049, answered by a MessageListResp). */
    public void publishHomeworkGrade3(String userId, String groupNumber, boolean showProgress, HomeworkSubmit submit,
                                      Response.ResponseListener listener) {
        // Same endpoint as publishHomeworkGrade2, but the reply comes as 1049.
        enqueue(messageServer().publishHomeworkGrade(submit), 1049, submit, listener);
    }

    /** Publishes the grade of one child's homework (request 1061, answered by a MessageListResp). */
    public void publishHomeworkChildGrade2(String userId, String groupNumber, boolean showProgress, HomeworkSubmit submit,
                                           Response.ResponseListener listener) {
        enqueue(messageServer().publishHomeworkChildGrade(submit), 1061, submit, listener);
    }

    /** Publishes a message of a live (VC) class (request 1073, answered by a MessageListResp). */
    public void publishGroupMessage2(Message message, String userId, Response.ResponseListener listener) {
        // The CommentRequest has no URI, so the reply is not stored.
        enqueue(messageServer().publishGroupVCMessage(message), 1073, new CommentRequest(message, userId), listener);
    }

    /** Publishes an interaction message of a live class (request 7426, answered by a MessageListResp). */
    public void publishVcMessage2(String userId, String groupNumber, Message message, Response.ResponseListener listener) {
        enqueue(messageServer().publishVcMessage(message), 7426, new CommentRequest(message, userId), listener);
    }

    /** Adds a course resource (request 7426, answered by a MessageListResp). */
    public void addResource(String userId, String groupNumber, MessageWrapper wrapper, Response.ResponseListener listener) {
        // The wrapper is both the body and the request data.
        enqueue(messageServer().publishCourseWare(wrapper), 7426, wrapper, listener);
    }

    /** Changes a document's approvers (request 9736). */
    public void modifyDocumentApprovers2(cn.soldalix.groups.logic.transport.data.ApprovalList list, String userId,
                                         String groupNumber, Response.ResponseListener listener) {
        enqueue(messageServer().modifyDocumentApprovers(list), 9736, list, listener);
    }

    /** Deletes a resource (request 1053, answered by a MessageListResp). */
    public void deleteResource(String userId, Object resourceId, Response.ResponseListener listener) {
        // resourceId is sent as text. For example, 5L gives "5", and null gives "null".
        enqueue(messageServer().deleteResource(String.valueOf(resourceId)), 1053, resourceId, listener);
    }

    /** Updates a lesson (resource) message (request 1051, answered by a MessageListResp). */
    public void updateLessonMessages(Message message, String userId, boolean showProgress, Response.ResponseListener listener) {
        enqueue(messageServer().updateGroupMessage(wrap(message)), 1051, new CommentRequest(message, userId), listener);
    }

    /**
     * Loads a page of resources matching request (request 1052, answered by a MessageListResp): the
     * request's set fields travel as query parameters, with currentPage.
     */
    public retrofit2.Call<MessageListResp> queryResources(String userId, Integer page,
                                                          cn.soldalix.groups.logic.transport.data.MessageRequest request,
                                                          Response.ResponseListener listener) {
        // The request's set fields become query parameters, and the request itself is the data.
        java.util.HashMap<String, String> params = pageParams(request, page);
        retrofit2.Call<MessageListResp> call = messageServer().queryResources(params);
        enqueue(call, 1052, request, listener);
        return call;
    }

    /**
     * Loads a page of a course's coursewares matching message (request 7425, answered by a
     * MessageListResp): the message's set fields travel as query parameters, with currentPage.
     */
    public retrofit2.Call<MessageListResp> queryCourseWares2(String userId, Integer page, Message message,
                                                             Response.ResponseListener listener) {
        java.util.HashMap<String, String> params = pageParams(message, page);
        retrofit2.Call<MessageListResp> call = messageServer().queryCourseWares(params);
        enqueue(call, 7425, message, listener);
        return call;
    }

    /** The set fields of query as query parameters, with currentPage when a page is given. */
    private static java.util.HashMap<String, String> pageParams(Object query, Integer page) {
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        // A plain Gson, not GsonUtil's, serializes query. Gson leaves null fields out by default,
        // so unset fields are not sent.
        com.google.gson.JsonElement tree = new com.google.gson.Gson().toJsonTree(query);
        if (tree != null && tree.isJsonObject()) {
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : tree.getAsJsonObject().entrySet()) {
                // Only primitive values become parameters, and nested objects and arrays are
                // dropped. For example, {type:"3", page:2, tags:[...]} gives type=3 and page=2.
                if (e.getValue() != null && e.getValue().isJsonPrimitive()) {
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        if (page != null) {
            // currentPage overwrites a currentPage field the query may already have.
            params.put("currentPage", String.valueOf(page));
        }
        return params;
    }

    /** Signs the user up to a noticeboard message (request 1071, answered by a MessageListResp). */
    public void signUpNoticeboard(String msgId, Response.ResponseListener listener) {
        enqueue(messageServer().noticeboardSignUp(msgId), 1071, msgId, listener);
    }

    /** Loads the model essay tags matching keyword (request 1067, answered by a MediaListResp). */
    public retrofit2.Call<cn.soldalix.groups.logic.transport.data.MediaListResp> getEssayTagListPaged(String userId,
                                                                                                       String keyword, String page,
                                                                                                       Response.ResponseListener listener) {
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        // The keyword and the page are sent only when not empty.
        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!StringUtils.isEmpty(page)) {
            params.put("currentPage", page);
        }
        retrofit2.Call<cn.soldalix.groups.logic.transport.data.MediaListResp> call = messageServer().getModelEssayTagLists(params);
        enqueue(call, 1067, keyword, listener);
        return call;
    }

    /** Loads the message templates of a school for an app type (request 1079, answered by a MessageListResp). */
    public void getMessageTemplateList2(String schoolId, String appType, Response.ResponseListener listener) {
        // appType is the request data, and the id 1079 is shared with getTemplateList.
        enqueue(messageServer().getMessageTemplateList(schoolId, appType), 1079, appType, listener);
    }

    /** Loads the templates of a message type (request 1079, answered by a TemplateListResp). */
    public void getTemplateList(String clientId, String appType, String clientVersion, Response.ResponseListener listener) {
        enqueue(messageServer().getTemplateList(clientId, appType, clientVersion), 1079, appType, listener);
    }

    /** Saves, or with status "d" deletes, a template (request 1080). */
    public void updateTemplate(cn.soldalix.groups.logic.transport.data.Template template, Response.ResponseListener listener) {
        enqueue(messageServer().updateTemplate(template), 1080, template, listener);
    }

    /** Loads the share link of a message (request 1066, answered by a MessageListResp). */
    public void getShareUrl(MessageListResp resp, Response.ResponseListener listener) {
        // resp is both the body and the request data.
        enqueue(messageServer().getShareUrlFromType(resp), 1066, resp, listener);
    }

    /** Recommends message msgId into a category (request 1056, answered by a BaseResp). */
    public void sendRecommend(String groupNumber, String msgId, String action, Long categoryId, String userId,
                              Response.ResponseListener listener) {
        Message message = new Message();
        // msgId must be numeric, because Long.valueOf throws otherwise.
        message.setId(Long.valueOf(msgId));
        message.setAction(action);
        message.setCategoryId(categoryId);
        // A null group number leaves the field unset.
        if (groupNumber != null) {
            message.setGroupNumber(groupNumber);
        }
        enqueue(messageServer().recommend(message), 1056, message, listener);
    }

    /** Tells the server who watches a VR class now (request 1059, answered by a BaseResp). */
    public void sendVRClassOnlineUsers(ArrayList<Praise> users, Response.ResponseListener listener) {
        Message message = new Message();
        // The online users travel as the message's praises.
        message.setPraises(users);
        enqueue(messageServer().updateVRClassOnlineUsers(message), 1059, message, listener);
    }

    /** Stores the messages of a list answer in the URI its request named, before the screen hears of it. */
    @Override
    public void onResponse(Response response) {
        // The base class's handling runs first.
        super.onResponse(response);
        Request request = response.getRequestInfo();
        // Only replies whose request carried a CommentRequest and whose body is a MessageListResp
        // reach this branch. Other replies pass through untouched.
        if (request != null && request.getData() instanceof CommentRequest
                && response.getData() instanceof MessageListResp) {
            CommentRequest data = (CommentRequest) request.getData();
            MessageListResp resp = (MessageListResp) response.getData();
            // Messages are stored only with a URI, code 1 and a message list. A publish reply (no
            // URI) or a reply with code 0 stores nothing.
            if (data.getUri() != null && resp.getCode() == 1 && resp.getMessages() != null) {
                // No extra URIs, no group clearing, not marked read, observers told, not personal,
                // and no id list. The owner is the CommentRequest's userId.
                saveMessages(resp.getMessages(), data.getUserId(), data.getUri(), null, null, null, null,
                        false, false, true, false, null);
            }
        } else if (request != null && request.getData() instanceof CommentRequest
                && response.getData() instanceof cn.soldalix.groups.logic.transport.data.TemplateListResp) {
            // Search answers come as TemplateListResp and are stored the same way.
            CommentRequest data = (CommentRequest) request.getData();
            cn.soldalix.groups.logic.transport.data.TemplateListResp resp =
                    (cn.soldalix.groups.logic.transport.data.TemplateListResp) response.getData();
            if (data.getUri() != null && resp.getCode() == 1 && resp.getMessages() != null) {
                saveMessages(resp.getMessages(), data.getUserId(), data.getUri(), null, null, null, null,
                        false, false, true, false, null);
            }
        }
    }

    // ---- forwarding ----

    /** Forwards a message (e.g. links) to the groups it names (request 1037, answered by a MessageListResp). */
    public void forwardMessage(String userId, cn.soldalix.groups.logic.transport.data.ForwardMessage message,
                               Response.ResponseListener listener) {
        cn.soldalix.groups.logic.transport.data.ForwardMessageRequest request =
                new cn.soldalix.groups.logic.transport.data.ForwardMessageRequest();
        // The forward body wraps the message.
        request.setMessage(message);
        // The ForwardMessage is used as the CommentRequest's message, and no URI is set.
        enqueue(messageServer().forward(request), 1037, new CommentRequest(message, userId), listener);
    }

    /** Forwards a message to groups (request 1037). */
    public void forwardMessage(Message message, String userId, int mode, Uri uri, Response.ResponseListener listener) {
        enqueue(messageServer().forward(message), 1037, new CommentRequest(message, userId), listener);
    }

    /**
     * Forwards a stored message to groups under a category (request 1036). Returns false when the
     * message is no longer stored (it was deleted).
     */
    public boolean forwardMessage(String msgId, String groupNumber, String userId, String[] groupIds, Uri uri,
                                  Long categoryId, String categoryName, Response.ResponseListener listener) {
        Uri target = uri != null ? uri : getMessagesUri(groupNumber);
        // The row must still exist in uri, or in the group's table, or nothing is sent.
        if (!ContentQueries.BaseRecord.exists(getContext(), target, msgId, userId)) {
            return false;
        }
        Message message = statusMessage(groupNumber, msgId, userId, null, null);
        // The group ids go as a list, and a null array gives an empty one.
        message.setGroupIds(toList(groupIds));
        message.setCategoryId(categoryId);
        message.setCategoryName(categoryName);
        enqueue(messageServer().forward(message), 1036, new CommentRequest(message, userId), listener);
        return true;
    }


    /** Changes the answer rule of a question message (request 1043). */
    public void updateQuestionRule(String groupNumber, String msgId, String userId, QuestionInfo.Rule rule, int mode,
                                   Response.ResponseListener listener, Uri uri, String type) {
        Message message = statusMessage(groupNumber, msgId, userId, null, type);
        // rule is sent as JSON in extra even when null, in which case Gson writes "null".
        message.setExtra(GsonUtil.getGson().toJson(rule));
        enqueue(messageServer().updateMessageStatus(message), 1043, message, listener);
    }

    /** Agrees (4) or disagrees (5) with the proposed time of a task (request 1043). */
    public void updateTaskTime(String groupNumber, String msgId, String userId, MessageItem.TaskTime time, String status,
                               String type, int mode, Response.ResponseListener listener, Uri uri) {
        Message message = statusMessage(groupNumber, msgId, userId, status, type);
        if (time != null) {
            // The time goes as JSON only when not null.
            message.setExtra(GsonUtil.getGson().toJson(time));
        }
        enqueue(messageServer().updateMessageStatus(message), 1043, message, listener);
    }

    /** Submits an answer to a question message (request 1043). */
    public void submitAnswer(String groupNumber, String msgId, String userId, QuestionInfo.Answer answer, int mode,
                             Response.ResponseListener listener, Uri uri, String type) {
        Message message = statusMessage(groupNumber, msgId, userId, null, type);
        // The answer is sent as JSON in extra.
        message.setExtra(GsonUtil.getGson().toJson(answer));
        enqueue(messageServer().updateMessageStatus(message), 1043, message, listener);
    }

    /**
     * Loads a page of a book's reviews (request 1024, answered by a MessageListResp); they are
     * stored in uri before the screen hears of them.
     */
    public retrofit2.Call<MessageListResp> queryBookComments(String userId, int page, int role, Uri uri, String bookId,
                                                             String gradeIds, String categoryIds, String direction,
                                                             String keyword, String groupNumber, Long cursor,
                                                             Integer lastType, Response.ResponseListener listener) {
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        // currentPage is always sent. The text filters go only when not empty, and cursor and
        // lastType only when not null.
        params.put("currentPage", String.valueOf(page));
        putIfSet(params, "gradeIds", gradeIds);
        putIfSet(params, "categoryIds", categoryIds);
        putIfSet(params, "direction", direction);
        putIfSet(params, "keyword", keyword);
        putIfSet(params, "groupNumber", groupNumber);
        if (cursor != null) {
            params.put("cursor", String.valueOf(cursor));
        }
        if (lastType != null) {
            params.put("lastType", String.valueOf(lastType));
        }
        retrofit2.Call<MessageListResp> call = messageServer().getBookComment(bookId, params);
        // There is no message in the data, and page doubles as the sequence.
        enqueue(call, 1024, listRequest(null, userId, page, uri), listener);
        return call;
    }

    /** Loads a page of the reviews on a book's detail page (request 1024). */
    public retrofit2.Call<MessageListResp> queryBookDetailComments(String groupId, String userId, int page, int role,
                                                                   Uri uri, String bookId,
                                                                   Response.ResponseListener listener) {
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("currentPage", String.valueOf(page));
        // The detail page filters by groupId only.
        putIfSet(params, "groupId", groupId);
        retrofit2.Call<MessageListResp> call = messageServer().getBookComment(bookId, params);
        enqueue(call, 1024, listRequest(null, userId, page, uri), listener);
        return call;
    }

    /**
     * Skips values that StringUtils.isEmpty rejects, so the server sees no parameter rather than
     * an empty one.
     */
    private static void putIfSet(java.util.Map<String, String> params, String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /** Publishes a message as a resource of a chapter category (request 7426, answered by a MessageListResp). */
    public void publishResource(String userId, String groupNumber, cn.soldalix.groups.logic.transport.data.MessageRequest request,
                                Response.ResponseListener listener) {
        enqueue(messageServer().publishResource(request), 7426, request, listener);
    }

    /** What a message request carries back to its screen. */
    public static class CommentRequest extends LoadRequest {
        /**
         * When uri is null, onResponse stores nothing for this request's reply.
         */
        private Message message;
        private String userId;
        /**
         * listRequest sets position and the inherited requestIndex from the same sequence.
         */
        private int position;
        private int pageIndex;
        private Uri uri;

        /** Where the messages of the answer are stored; null when they are not. */
        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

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
        /**
         * 0 for the first page, since queryGroupImages maps a null page to 0.
         */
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
        /**
         * Inherited by CommentRequest, where listRequest sets it to the sequence.
         */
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
        /**
         * success means the batch was applied, and flag means that at least one message was
         * written or deleted.
         */
        private boolean flag;
        private boolean success;

        /** Whether the rows were stored. */
        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        /**
         * After saveMessages this is true only when success is true and some message reached a
         * table, whether written or removed.
         */
        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    /** The praise state of a message after praiseMessage: flag is true when it is praised. */
    public static class FlagHolder extends Flag {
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
