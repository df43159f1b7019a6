/*
 * Sends course requests through the inherited httpEngine and handles every reply in onResponse,
 * which each request method passes as a listener next to the caller's own. Each method tags its
 * Request with a numeric id and stores the arguments needed later. onResponse switches on that id,
 * casts the stored data back, and then writes to the content provider, sends a local broadcast, or
 * caches the reply in a file named by buildCourseFileName. Course items reach the database through
 * saveCourseMessages, which builds one batch using fillCourseValues for each row and
 * saveAttachments with fillAttachmentValues for media. A static lock serialises reply and group
 * saves across all instances.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.CourseServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.CourseReadingResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MaterialDetail;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.data.TemplatePage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;

/**
 * Acts both as the request builder and as the listener for its own calls. Keep each request id
 * paired with the data type its onResponse case casts back, or that cast throws
 * ClassCastException.
 */
public class CourseManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * 课程订阅成功动作
     */
    public static String courseSubscriberSuccessAction =
            "cn.soldalix.yjl.ly.action.COURSE_SUBSCRIBER_SUCCESS";

    /**
     * Prefix that buildCourseMessageTag puts in front of the shortened tag.
     */
    private final static String CourseMessageTag = "CourseMessage";
    /**
     * Created in the constructor and used by every request method to build the Call it enqueues.
     */
    private CourseServer courseServer;
    /**
     * Static, so one lock is shared by every CourseManager instance. onResponse holds it while
     * saving replies and while saving group infos for join replies.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Carries request arguments from the request methods to onResponse, where the cache file name
     * is rebuilt from them. The fields take a meaning per request: several callers store a week
     * number in courseId, or a group id in appType, so read the sending method before changing a
     * case. It is a non-static inner class, so it can only be created through a CourseManager
     * instance.
     */
    public class CourseRequestArgs {
        private String accountId;
        private String groupId;
        private String courseId;
        private String appType;
        /**
         * Defaults to true, so a request that never calls setNeedCache has its reply cached by
         * onResponse.
         */
        private boolean needCache = true;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String id) {
            this.accountId = id;
        }

        public void setNeedCache(boolean b) {
            this.needCache = b;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String id) {
            this.groupId = id;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String id) {
            this.courseId = id;
        }

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public boolean isNeedCache() {
            return needCache;
        }

        /**
         * The id of the last item shown, for a search page; searchCourses keeps its id argument
         * in the appType field, so an empty value means a first page (refresh).
         */
        public String getLastId() {
            return appType;
        }
    }

    /**
     * 构造聊天消息的 Uri
     *
     * @param userId 聊天参与者的 userId
     * @return 聊天对象的 Uri
     */
    public static Uri buildCourseUri(String userId) {
        // saveCourseMessages sends every operation of one batch to this Uri, built from the ssid
        // it receives.
        return Uri.withAppendedPath(ProviderUris.ChatMessage.chatMessageNoUri, userId);
    }

    public CourseManager(Context context) {
        super(context);
        // Must be set before any request method runs, because each of them dereferences
        // courseServer.
        courseServer = createServer(CourseServer.class);
    }

    /**
     * 根据参数构建一个文件名称
     *
     * @param account 帐号
     * @return 文件名
     */
    public static String buildCourseFileName(String account, String type,
                                             String id, String pid) {
        // Each non-empty argument adds a tagged segment in a fixed order, with no separator
        // between segments. Null or empty arguments are skipped. Example: account "a1", type "5",
        // id null and pid "" give "course_file_u_a1t_5". Four empty arguments give just
        // "course_file_". The same four strings always yield the same name, which is how
        // onResponse lands each cached reply under a stable file.
        StringBuilder sb = new StringBuilder();
        sb.append("course_file_");
        if (!StringUtils.isEmpty(account)) {
            sb.append("u_").append(account);
        }
        if (!StringUtils.isEmpty(type)) {
            sb.append("t_").append(type);
        }
        if (!StringUtils.isEmpty(id)) {
            sb.append("g_").append(id);
        }
        if (!StringUtils.isEmpty(pid)) {
            sb.append("p_").append(pid);
        }
        return sb.toString();
    }

    private static void sendLocalBroadcast(Context context, Intent intent) {
        // Local broadcasts stay inside the app process. onResponse uses this for the group add and
        // exit Intents.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Appends attachment rows for one message's media to operations without applying them; the
     * caller runs the batch. Media with status "d" become deletes. Any other media becomes an
     * update when its id already has a row for cId and is not in needMarkIds, and an insert
     * otherwise. Example: ids 5 (new), 6 ("d") and 7 (stored). The lookup sees [5, 7] and returns
     * [7], so 5 is inserted, 6 is deleted and added to needMarkIds, and 7 is updated.
     */
    public static void saveAttachments(Context context, Uri uri,
                                       ArrayList<ContentProviderOperation> operations,
                                       List<Media> mediaList,
                                       CourseDetailResp.CourseSubject message,
                                       ArrayList<String> needMarkIds,
                                       String cId,
                                       ContentValues values) {

        // A null list is replaced by a local one. Deletions are still tracked within this call,
        // but the caller never sees them.
        if (needMarkIds == null) {
            needMarkIds = new ArrayList<String>();
        }

        // Default target when the caller passes no Uri. saveCourseMessages passes the chat
        // attachment Uri instead.
        if (uri == null) {
            uri = ProviderUris.Attachment.uri;
        }

        // Nothing to write, so operations is left untouched.
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }

        List<String> oldIds = null;

        {
            // First pass: collect the distinct ids of media not marked "d", so one query can tell
            // which ids already have a row for cId.
            List<String> allMedia = new ArrayList<String>();
            for (Media media : mediaList) {
                if (media == null) {
                    continue;
                }

                Long id = media.getId();
                if (id != null && !"d".equals(media.getStatus())) {
                    String sId = String.valueOf(id);

                    if (!allMedia.contains(sId)) {
                        allMedia.add(sId);
                    }
                }
            }

            // With no candidate ids the query is skipped, and every surviving media is treated as
            // new.
            if (allMedia.isEmpty()) {
                oldIds = null;
            } else {
                // Existing ids are read before the batch runs, so rows inserted earlier in the
                // same unapplied batch cannot show up here. The insert branch below adds those ids
                // to oldIds itself.
                oldIds = ContentQueries.AttachmentRecord.listMsgIds(context, uri, allMedia.toArray(new String[allMedia.size()]), cId);
                allMedia.clear();
            }
        }

        // One record object is reused for every media. Each call to fillAttachmentValues
        // overwrites its per-media fields, and userId stays cId for all rows.
        final ContentQueries.AttachmentRecord attachment = new ContentQueries.AttachmentRecord();
        attachment.setUserId(cId);
        for (Media media : mediaList) {
            if (media == null) {
                continue;
            }

            Long id = media.getId();
            if (id == null) {
                continue;
            }

            String id2 = String.valueOf(id);
            if ("d".equals(media.getStatus())) {
                // 删除状态
                operations.add(ContentProviderOperation
                        .newDelete(uri)
                        .withSelection("aId=? AND userId=?", new String[]{id2, cId})
                        .build());
                // Recording a deleted id means a later entry with the same id in this list is
                // inserted rather than updated. A caller-supplied list also learns which
                // attachments were removed.
                if (!needMarkIds.contains(id2)) {
                    needMarkIds.add(id2);
                }
                continue;
            }

            // The parent message id wins over the media's own msgId. Only when there is no message
            // id does the media need its own, and a media with neither is logged and skipped.
            Long msgId = null;
            if (message != null && message.getId() != null) {
                attachment.setMsgId(String.valueOf(message.getId()));
            } else {
                msgId = media.getMsgId();
                if (msgId == null) {
                    FileLogger.logWarnText("CourseManager", "saveAttachments[id: " + id2 + "] but empty msgId");
                    continue;
                }
                attachment.setMsgId(String.valueOf(msgId));
            }

            // Example: if "7" is in oldIds and not in needMarkIds, update is true. Had "7" been
            // deleted earlier in this list, it would be inserted instead.
            boolean update = (oldIds != null && oldIds.contains(id2)) && !needMarkIds.contains(id2);

            fillAttachmentValues(context, media, attachment);

            // The caller's ContentValues is reused and cleared for each row, so after the call it
            // holds the values of the last attachment written.
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }

            if (update) {
                // aId is set to null before the values are filled. The row to change is picked by
                // the aId and userId selection instead.
                attachment.setAId(null);
                attachment.fillValues(values);
                operations.add(ContentProviderOperation
                        .newUpdate(uri)
                        .withValues(values)
                        .withSelection("aId=? AND userId=?", new String[]{id2, cId})
                        .build());
            } else {
                // A new row gets status "1" when the media carried no status.
                if (attachment.getStatus() == null) {
                    attachment.setStatus("1");
                }
                attachment.fillValues(values);
                operations.add(ContentProviderOperation
                        .newInsert(uri)
                        .withValues(values)
                        .build());
                // Recording the inserted id turns a repeat of that id later in this list into an
                // update instead of a second insert.
                if (oldIds == null) {
                    oldIds = new ArrayList<String>();
                }
                if (!oldIds.contains(id2)) {
                    oldIds.add(id2);
                }
            }
            // An id that was just written is no longer marked as deleted, so a later repeat of it
            // is updated.
            needMarkIds.remove(id2);
        }

        if (oldIds != null) {
            oldIds.clear();
        }
    }

    /**
     * Copies one Media into the reusable record. Each call overwrites aId, type, file id, name,
     * size, status, remark, extension, both times, duration and watch time; msgId and userId are
     * set by the caller. Times are parsed with DateTimeUtil.parseGmtTime and stored as epoch
     * milliseconds. A missing or unparsable time, and a missing duration or watch time, are
     * written as -888.
     */
    public static void fillAttachmentValues(Context context, Media media, ContentQueries.AttachmentRecord attachment) {
        attachment.setAId(String.valueOf(media.getId()));

        // 类型
        attachment.setType(media.getType());

        // 文件 id
        attachment.setRUri(media.getFileId());

        // 设置文件名称
        attachment.setName(media.getFileName());

        // 文件大小
        attachment.setSize(media.getSize());

        // 状态
        attachment.setStatus(media.getStatus());

        attachment.setRm(media.getRemark());

        // 文件的扩展名
        attachment.setEx(media.getExtension());

        // 设置创建时间
        String value = media.getCreateTime();

        if (value != null) {
            // A string the parser accepts gives date.getTime(). A string it rejects returns null
            // and falls back to -888, the same as no string at all.
            Date date = DateTimeUtil.parseGmtTime(context, value);
            if (date != null) {
                attachment.setCTime(date.getTime());
            } else {
                attachment.setCTime(-888);
            }
        } else {
            attachment.setCTime(-888);
        }

        value = media.getModifyTime();
        if (value != null) {
            Date date = DateTimeUtil.parseGmtTime(context, value);
            if (date != null) {
                attachment.setModifiedTime(date.getTime());
            } else {
                attachment.setModifiedTime(-888);
            }
        } else {
            attachment.setModifiedTime(-888);
        }

        // 时长
        if (media.getDuration() != null) {
            attachment.setDr(media.getDuration());
        } else {
            attachment.setDr(-888);
        }

        // 已观看时长
        if (media.getWatchTime() != null) {
            attachment.setWTime(media.getWatchTime());
        } else {
            attachment.setWTime(-888);
        }
    }

    /**
     * Maps one course item onto an Archive row. Id-like fields are written only when present, so
     * the userId and type the caller already set survive a missing value. Counters and flags fall
     * back to -1, and the two times to -888, when absent. The type string goes through
     * Integer.parseInt, so a non-numeric type throws NumberFormatException out of the whole save.
     */
    private void fillCourseValues(Context context, CourseDetailResp.CourseSubject msg, ContentQueries.Archive item) {

        if (msg.getId() != null) {
            item.setMsgId(String.valueOf(msg.getId()));
        }

        if (msg.getFromUserId() != null) {
            item.setFuId(String.valueOf(msg.getFromUserId()));
        }

        if (msg.getFromUserName() != null) {
            item.setFun(msg.getFromUserName());
        }

        if (!StringUtils.isEmpty(msg.getType())) {
            item.setType(Integer.parseInt(msg.getType()));
        }

        // Content, name and, below, senderName from the school name are copied even when null.
        item.setContent(msg.getContent());

        if (msg.getStatus() != null) {
            item.setStatus(msg.getStatus());
        }

        // 设置创建时间
        String value = msg.getCreateTime();

        if (value != null) {
            Date date = DateTimeUtil.parseGmtTime(context, value);
            if (date != null) {
                item.setCTime(date.getTime());
            } else {
                item.setCTime(-888);
            }
        } else {
            item.setCTime(-888);
        }

        value = msg.getModifyTime();

        if (value != null) {
            Date date = DateTimeUtil.parseGmtTime(context, value);
            if (date != null) {
                item.setMTime(date.getTime());
            } else {
                item.setMTime(-888);
            }
        } else {
            item.setMTime(-888);
        }

        if (msg.getGroupId() != null) {
            item.setGId(String.valueOf(msg.getGroupId()));
        }

        item.setName(msg.getName());

        // Each counter and flag below keeps the server value when present and -1 otherwise; for
        // example, a null review count is stored as -1.
        if (msg.getLookCount() != null) {
            item.setLikeCount(msg.getLookCount());
        } else {
            item.setLikeCount(-1);
        }

        if (msg.getCollectCount() != null) {
            item.setCommentCount(msg.getCollectCount());
        } else {
            item.setCommentCount(-1);
        }

        if (msg.getReviewCount() != null) {
            item.setRevCount(msg.getReviewCount());
        } else {
            item.setRevCount(-1);
        }

        if (msg.getReplyCount() != null) {
            item.setRepCount(msg.getReplyCount());
        } else {
            item.setRepCount(-1);
        }

        item.setSenderName(msg.getSchoolName());

        if (msg.getGradeId() != null) {
            item.setGradeId(String.valueOf(msg.getGradeId()));
        }

        if (msg.getSubjectId() != null) {
            item.setSuId(String.valueOf(msg.getSubjectId()));
        }

        if (msg.getVersionId() != null) {
            item.setVId(String.valueOf(msg.getVersionId()));
        }

        if (msg.getCourseId() != null) {
            item.setCId(String.valueOf(msg.getCourseId()));
        }

        if (msg.getIsCollect() != null) {
            item.setIsCollected(msg.getIsCollect());
        } else {
            item.setIsCollected(-1);
        }

        if (msg.getScore() != null) {
            item.setScore(msg.getScore());
        } else {
            item.setScore(-1);
        }

        if (msg.getIsScore() != null) {
            item.setIsSent(msg.getIsScore());
        } else {
            item.setIsSent(-1);
        }

        if (msg.getIsLook() != null) {
            item.setIsLiked(msg.getIsLook());
        } else {
            item.setIsLiked(-1);
        }

        // Type is applied a second time at the end of the mapping. A non-empty type always wins
        // here. When type is empty, -1 is written only if getType() reports -1.
        if(!StringUtils.isEmpty(msg.getType())) {
            item.setType(Integer.parseInt(msg.getType()));

        }else if (item.getType() == -1) {
            item.setType(-1);
        }

    }

    /**
     * 保存一下返回的数据
     *
     * @param context  上下文
     * @param account  用户的唯一标识,一般用在聊天表中
     * @param ssid    群号
     * @param itemType 信息类型
     * @param messages 消息列表
     */
    private boolean saveCourseMessages(Context context, String account, String ssid, int itemType, int page,
                                       List<CourseDetailResp.CourseSubject> messages, boolean isAll) {
        // Turns one server page of course items into a single content-provider batch for this
        // ssid, applies it, and returns true only when every operation succeeded. A null or empty
        // list returns false without touching the database. isAll selects a path keyed by the
        // first item's id. Otherwise each item is inserted or updated by msgId and userId (and by
        // type unless itemType is -1), and its attachments are added to the same batch.
        if (messages == null || messages.isEmpty()) {
            FileLogger.logWarnText("CourseManager", "message is null");
            return false;
        }

        SystemClock.uptimeMillis();
        //构建成一个消息列表
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        //构建对应的Uri
        Uri uri = buildCourseUri(ssid);
        // Filled only in the per-item branch, and cleared in the finally block after the batch.
        ArrayList<String> oldIds = null;
        ContentValues values = null;
        // Every selection in this branch uses the first item's msgId. Example: items 10 and 11
        // with itemType 1. The batch deletes rows with msgId 10 for this account, then inserts
        // both items.
        if (isAll) {
            String msgId = String.valueOf(messages.get(0).getId());

            // For itemType 2, each item first becomes an update of the first-id row, then that
            // row's type-2 copy is deleted, then the inserts below run. Operations apply in list
            // order, so the inserts land after the delete.
            if (2 == itemType) {

                for (CourseDetailResp.CourseSubject message : messages) {
                    if (values == null) {
                        values = new ContentValues();
                    }
                    values.clear();

                    ContentQueries.Archive archive = new ContentQueries.Archive();
                    archive.setUserId(account);
                    archive.setType(itemType);
                    fillCourseValues(context, message, archive);
                    // type is reset to -1 after fillCourseValues, so the value it copied from the
                    // message type is discarded for these update rows.
                    archive.setType(-1);
                    // Status "1" is forced on these update rows, whatever the item carried.
                    archive.setStatus("1");
                    archive.fillValues(values);
                    operations.add(ContentProviderOperation
                            .newUpdate(uri)
                            .withValues(values)
                            .withSelection("msgId=? AND userId=? ", new String[]{msgId, account})
                            .build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(uri)
                        .withSelection("msgId=? AND userId=? AND type=?", new String[]{msgId, account, String.valueOf(itemType)})
                        .build());
            } else {
                operations.add(ContentProviderOperation
                        .newDelete(uri)
                        .withSelection("msgId=? AND userId=?", new String[]{msgId, account})
                        .build());
            }

            //一条条解析
            for (CourseDetailResp.CourseSubject msg : messages) {
                if (values == null) {
                    values = new ContentValues();
                }
                values.clear();

                // Items with status "d" add no operation here. The only deletes in this branch are
                // the ones keyed by the first id above.
                String status = msg.getStatus();

                if (!"d".equals(status)) {
                    ContentQueries.Archive archive = new ContentQueries.Archive();
                    archive.setUserId(account);
                    archive.setType(itemType);
                    fillCourseValues(context, msg, archive);
                    archive.fillValues(values);
                    operations.add(ContentProviderOperation
                            .newInsert(uri)
                            .withValues(values)
                            .build());
                }
            }

        } else {
            // First pass: the distinct ids of items not marked "d". They are used to find existing
            // rows and, on page 0, to prune rows missing from the reply.
            ArrayList<String> allId = new ArrayList<String>();
            //找到所有未删除的Id
            for (CourseDetailResp.CourseSubject message : messages) {
                Long id = message.getId();
                if (id != null && !"d".equals(message.getStatus())) {
                    String sid = String.valueOf(id);
                    if (!allId.contains(sid)) {
                        allId.add(sid);
                    }
                }
            }

            // 找到已经存在于数据库中的
            if (!allId.isEmpty()) {
                // A real itemType limits the lookup to that type. -1 means any type, which is what
                // scoreCourse and lookCourse send.
                if (itemType != -1) {
                    oldIds = ContentQueries.Archive.queryMsgIdsByType(getContext(),
                            buildCourseUri(ssid),
                            allId.toArray(new String[allId.size()]), account, itemType);
                } else {
                    oldIds = ContentQueries.Archive.listMsgIds(getContext(),
                            buildCourseUri(ssid),
                            allId.toArray(new String[allId.size()]), account);
                }
            } else {
                oldIds = null;
            }

            // The where clause for updates and deletes matches the lookup: type is added only when
            // itemType is not -1. whereArgs2 below must carry the same number of values as there
            // are placeholders.
            String whereStr2 = null;
            if (itemType != -1) {
                whereStr2 = "msgId=? AND userId=?  AND type=?";
            } else {
                whereStr2 = "msgId=? AND userId=?";
            }

            for (CourseDetailResp.CourseSubject msg : messages) {
                if (msg == null) {
                    continue;
                }

                Long id = msg.getId();
                if (id == null) {
                    continue;
                }

                String msgId = String.valueOf(id);

                String[] whereArgs2 = null;
                if (itemType != -1) {
                    whereArgs2 = new String[]{msgId, account, String.valueOf(itemType)};
                } else {
                    whereArgs2 = new String[]{msgId, account};
                }

                // A deleted entry only gets the delete. It never falls through to the insert or
                // update below.
                if ("d".equals(msg.getStatus())) {
                    // 删除状态
                    operations.add(ContentProviderOperation
                            .newDelete(uri)
                            .withSelection(whereStr2, whereArgs2)
                            .build());
                    continue;
                }

                // values is shared across items and cleared first. It is then passed on to
                // saveAttachments, which reuses and clears it too.
                if (values == null) {
                    values = new ContentValues();
                }
                values.clear();

                ContentQueries.Archive archive = new ContentQueries.Archive();
                archive.setUserId(account);
                archive.setType(itemType);

                fillCourseValues(context, msg, archive);
                archive.fillValues(values);

                // An item is updated only when the lookup made before the batch found its id.
                // Otherwise it is inserted.
                boolean flag = false;
                if (oldIds != null && oldIds.contains(msgId)) {
                    flag = true;
                }

                if (flag) {
                    // 更新
                    operations.add(ContentProviderOperation
                            .newUpdate(uri)
                            .withSelection(whereStr2, whereArgs2)
                            .withValues(values)
                            .build());
                } else {
                    // 插入
                    operations.add(ContentProviderOperation
                            .newInsert(uri)
                            .withValues(values)
                            .build());
                }

                // Attachments go to the chat attachment Uri with account as cId. Because this item
                // has an id, every media row takes that id as its msgId.
                List<Media> medias = msg.getMedias();
                if (medias != null && !medias.isEmpty()) {
                    saveAttachments(context, ProviderUris.Attachment.chatUri, operations, medias, msg, null, account, values);
                }
            }

            // Page 0 also prunes rows of this type, account and cId whose msgId is not in the
            // reply. Example: ids [3, 4], itemType 1, ssid "77". The selection ends in msgId NOT
            // IN with two placeholders, and the args are "1", account, "77", "3", "4". An empty id
            // list skips pruning.
            if (page == 0) {
                if (!allId.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("type=? AND userId=? AND cId=?");
                    sb.append(" AND msgId NOT IN");
                    ContentQueries.appendPlaceholders(allId.size(), sb);

                    ArrayList<String> args = new ArrayList<String>();
                    args.add(String.valueOf(itemType));
                    args.add(account);
                    args.add(ssid);
                    args.addAll(allId);

                    operations.add(ContentProviderOperation
                            .newDelete(uri)
                            .withSelection(sb.toString(), args.toArray(new String[args.size()]))
                            .build());
                }
            }
        }

        try {
            SystemClock.uptimeMillis();
            // applyBatch runs the operations in list order against the provider authority. Success
            // needs one result per operation and MGProvider.isBatchSuccessful to agree.
            ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (results != null && results.length == operations.size() && MGProvider.isBatchSuccessful(results)) {
                return true;
            }

            // Reached when the batch ran but its results were missing, short or not successful.
            FileLogger.logWarnText("CourseManager", "saveCourseMessages failed.");

        } catch (Exception e) {
            // Any exception from applyBatch, such as RemoteException or
            // OperationApplicationException, is logged and turns into false.
            FileLogger.logError("CourseManager", "saveCourseMessages error", e);
        } finally {
            // The operation list and the id list are emptied whether or not the batch succeeded.
            operations.clear();
            if (oldIds != null) {
                oldIds.clear();
            }
        }

        return false;
    }

    /**
     * Builds a tag from CourseMessageTag plus at most the last two characters of the trimmed
     * input. Example: " ab12 " trims to "ab12" and gives "CourseMessage12". "x" gives
     * "CourseMessagex". Null or an all-blank string gives null.
     */
    public static String buildCourseMessageTag(String tag) {
        String messageTag = null;
        if (tag != null && ((tag = tag.trim()).length() >= 1)) {
            messageTag = tag.length() < 2 ? String.format("%1$s%2$s", CourseMessageTag, tag)
                    : String.format("%1$s%2$s", CourseMessageTag, tag.substring(tag.length() - 2, tag.length()));
        }
        return messageTag;
    }

    /**
     * 获取用户的课程列表
     *
     * @param account 用户的账号
     * @return 返回请求对象
     */
    public Call<CourseDetailResp> getCourseList(String account, String subjectId, int page, int type,
                                                String extensionType, Response.ResponseListener l) {
        // Sends one course-extension query and returns the Call to the caller. The same
        // CourseExtension is stored as request data. onResponse reads account, course id, page and
        // type back from it and saves the reply with saveCourseMessages, with isAll false.
        final Request request = new Request();
        request.setRequestId(2818);
        CourseDetailResp.CourseExtension courseExtension = new CourseDetailResp.CourseExtension();
        courseExtension.setFromUserId(account);
        // subjectId must be a numeric string. Long.parseLong throws NumberFormatException on null
        // or non-digits before anything is sent.
        courseExtension.setCourseId(Long.parseLong(subjectId));
        courseExtension.setType(page);
        courseExtension.setExtensionType(extensionType);
        courseExtension.setPage(type);
        request.setData(courseExtension);

        ArrayList<CourseDetailResp.CourseExtension> extensionList = new ArrayList<CourseDetailResp.CourseExtension>();
        extensionList.add(courseExtension);

        // The server receives a one-element list holding the same extension object.
        Call<CourseDetailResp> response = courseServer.getCourseList(extensionList);
        httpEngine.enqueue(response, getContext(), request, this, l);
        return response;
    }

    public Call<GroupResp> searchCourses(String accountId, String id, String keyword, String appType,
                                         String gradeId, String subjectId,
                                         String versionId, String groupId, String courseId,
                                         boolean needCache, boolean isSchoolSearch, Integer currentPage, Response.ResponseListener l) {
        // The query map carries only the non-empty filters plus the page number when it is not
        // null. The id argument is stored in the appType field (see getLastId). onResponse caches
        // the reply only when that field is empty, so only a first page is cached, under accountId
        // and courseId.
        final Request request = new Request();
        request.setRequestId(2834);
        CourseRequestArgs data = new CourseRequestArgs();
        data.setAccountId(accountId);
        data.setAppType(id);
        data.setCourseId(courseId);
        data.setNeedCache(needCache);
        request.setData(data);

        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(id)) {
            params.put("id", id);
        }

        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        if (!StringUtils.isEmpty(gradeId)) {
            params.put("gradeId", gradeId);
        }

        if (!StringUtils.isEmpty(subjectId)) {
            params.put("subjectId", subjectId);
        }

        if (!StringUtils.isEmpty(versionId)) {
            params.put("versionId", versionId);
        }

        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }

        if (!StringUtils.isEmpty(appType)) {
            params.put("appType", appType);
        }

        if (currentPage != null) {
            params.put("currentPage", String.valueOf(currentPage));
        }

        Call<GroupResp> response = null;
        // isSchoolSearch only switches the endpoint; the same params map goes to either one.
        if (isSchoolSearch) {
            response = courseServer.getSchoolSearchCourseResults(params);
        } else {
            response = courseServer.getSearchCourseResults(params);
        }

        httpEngine.enqueue(response, getContext(), request, this, l);
        return response;
    }

    public void replyCourse(Reply reply, String ssid, Uri uri, Response.ResponseListener l) {
        // The ssid travels in the ReplyData content field. onResponse passes it to
        // MessageManager.saveReplies and then, for this id, marks the notice with the reply's
        // msgId as deleted.
        Request request = new Request();
        request.setRequestId(2822);

        MessageManager.ReplyData data = new MessageManager.ReplyData();
        data.setReply(reply);
        data.setContent(ssid);
        data.setUri(uri);

        request.setData(data);

        ArrayList<Reply> replyList = new ArrayList<Reply>();
        replyList.add(reply);

        httpEngine.enqueue(courseServer.reply(replyList), getContext(), request, this, l);
    }

    public void queryCourseReply(String ssid, long time, String msgId, Uri uri, Response.ResponseListener l) {
        // Unlike replyCourse, content holds msgId rather than ssid, so onResponse hands msgId to
        // saveReplies in the ssid position. No markDeleted runs for this id.
        Request request = new Request();
        request.setRequestId(2823);

        MessageManager.ReplyData data = new MessageManager.ReplyData();
        data.setContent(msgId);
        data.setUri(uri);
        request.setData(data);

        httpEngine.enqueue(courseServer.queryReply(ssid, time), getContext(), request, this, l);
    }

    public void bindCourse(String accountId, CourseDetailResp courseDetailResp, Response.ResponseListener l) {
        // onResponse has no case for 2840, so this class does no local save for the reply.
        Request request = new Request();
        request.setRequestId(2840);
        request.setData(accountId);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setAccountId(accountId);
        request.setData(requestArgs);

        httpEngine.enqueue(courseServer.schoolBindCourse(courseDetailResp), getContext(), request,
                this, l);
    }

    public void setSchoolReadPushWeek(String accountId, CourseReadingResp courseReadingResp, Response.ResponseListener l) {
        // No onResponse case handles 2842, so the reply is not saved here.
        Request request = new Request();
        request.setData(accountId);
        request.setRequestId(2842);
        httpEngine.enqueue(courseServer.setSchoolReadCoursePushWeek(courseReadingResp), getContext(), request, this, l);

    }

    public void addMyCourse(String accountId, ResourceCourseResp resourceCourseResp, Response.ResponseListener l) {
        // accountId is the request data. onResponse casts it back to String and saves the returned
        // groups with GroupManager.saveGroupInfosDefault.
        Request request = new Request();
        request.setRequestId(2827);
        request.setData(accountId);
        httpEngine.enqueue(courseServer.addMyCourse(resourceCourseResp), getContext(), request, this, l);

    }

    public void joinCourse(String accountId, Long courseId, Response.ResponseListener l) {
        // Sends a one-item status list for courseId with status "d". On success, onResponse
        // broadcasts ADD_GROUP, adding group_id only when the first returned group has status "1"
        // and an id. It then saves the groups under the shared lock, and calls notifyGroupChanged
        // only if the save returned true.
        Request request = new Request();
        request.setRequestId(2817);
        request.setData(accountId);

        CourseDetailResp.CourseStatus courseStatus = new CourseDetailResp.CourseStatus();
        courseStatus.setId(courseId);
        courseStatus.setStatus("d");

        ArrayList<CourseDetailResp.CourseStatus> statuses = new ArrayList<CourseDetailResp.CourseStatus>();
        statuses.add(courseStatus);
        httpEngine.enqueue(courseServer.joinCourse(statuses), getContext(), request, this, l);
    }

    public void scoreCourse(String accountId, String subjectId, int page, String courseId, float score, Response.ResponseListener l) {
        // The stored extension has type and page -1, so onResponse saves returned items with
        // itemType -1 and page -1. Existence checks then ignore type, and because page is not 0,
        // nothing is pruned.
        Request request = new Request();
        request.setRequestId(2821);

        CourseDetailResp.CourseExtension courseExtension = new CourseDetailResp.CourseExtension();
        courseExtension.setFromUserId(accountId);
        courseExtension.setCourseId(Long.parseLong(subjectId));
        courseExtension.setType(-1);
        courseExtension.setPage(-1);
        request.setData(courseExtension);

        CourseDetailResp.HomeworkData homeworkData = new CourseDetailResp.HomeworkData();
        homeworkData.setUserId(accountId);
        homeworkData.setMsgId(courseId);
        // The score goes out as its float string; for example, 4.5f becomes "4.5".
        homeworkData.setScore(String.valueOf(score));
        ArrayList<CourseDetailResp.HomeworkData> homeworkDatas = new ArrayList<CourseDetailResp.HomeworkData>();
        homeworkDatas.add(homeworkData);

        httpEngine.enqueue(courseServer.scoreCourse(homeworkDatas), getContext(), request, this, l);
    }

    public void collectCourse(String accountId, String subjectId, int page, String courseId, int collect, Response.ResponseListener l) {
        // page becomes the extension's type, and this id is handled with isAll true, so onResponse
        // rewrites rows keyed by the first returned item. When page is 2, that path also runs the
        // per-item updates with type -1 before the delete and the inserts.
        Request request = new Request();
        request.setRequestId(2819);

        CourseDetailResp.CourseExtension courseExtension = new CourseDetailResp.CourseExtension();
        courseExtension.setFromUserId(accountId);
        courseExtension.setCourseId(Long.parseLong(subjectId));
        courseExtension.setType(page);
        courseExtension.setPage(-1);
        request.setData(courseExtension);

        CourseDetailResp.HomeworkData homeworkData = new CourseDetailResp.HomeworkData();
        homeworkData.setUserId(accountId);
        homeworkData.setMsgId(courseId);
        homeworkData.setIsCollect(collect);
        homeworkData.setType(page);
        ArrayList<CourseDetailResp.HomeworkData> homeworkDatas = new ArrayList<CourseDetailResp.HomeworkData>();
        homeworkDatas.add(homeworkData);

        httpEngine.enqueue(courseServer.collectCourse(homeworkDatas), getContext(), request, this, l);
    }

    public void getCourseReadingData(String accountId, String appType, String groupId, long courseID, String startWeek, boolean isNeedCache, Response.ResponseListener l) {
        // startWeek is stored in the courseId field, and courseID is sent as the ts parameter.
        // Example: accountId "a", startWeek "3", groupId "g" and appType "t" make onResponse cache
        // the reply as "course_file_u_at_3g_gp_t".
        Request request = new Request();
        request.setRequestId(2837);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setAccountId(accountId);
        requestArgs.setAppType(appType);
        requestArgs.setCourseId(startWeek);
        requestArgs.setGroupId(groupId);
        requestArgs.setNeedCache(isNeedCache);
        request.setData(requestArgs);
        Map<String, String> params = new HashMap<String, String>();
        // classId is sent only when groupId is non-empty; ts is always sent.
        if (!StringUtils.isEmpty(groupId)) {
            params.put("classId", groupId);
        }
        params.put("ts", String.valueOf(courseID));
        httpEngine.enqueue(courseServer.getCourseReadingData(appType, params), getContext(), request, this, l);
    }

    public void deleteCourseNotApply(String accountId, String appType, String groupId, Response.ResponseListener l) {
        // When appType is empty nothing is enqueued, so this call produces no reply at all. On
        // success, onResponse broadcasts EXIT_GROUP with group_number set to groupId.
        Request request = new Request();
        request.setRequestId(321);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setAccountId(accountId);
        requestArgs.setGroupId(groupId);
        request.setData(requestArgs);
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(appType)) {
            params.put("courseId", appType);
            httpEngine.enqueue(courseServer.deleteCourseNotApply(appType), getContext(), request, this, l);
        }
    }

    public void queryTemplateLists(String accountId, String appType, String groupId, String courseId,
                                   Integer currentPage, boolean isNeedCache, WeakRefResponseListener l) {
        // appType is kept as the courseId field, and the courseId argument is sent as the appType
        // parameter. With caching on, onResponse stores the TemplatePage under
        // buildCourseFileName(accountId, appType, groupId, null), because the appType field is
        // never set here.
        Request request = new Request();
        request.setRequestId(1305);
        CourseRequestArgs data = new CourseRequestArgs();
        data.setAccountId(accountId);
        data.setCourseId(appType);
        data.setNeedCache(isNeedCache);
        data.setGroupId(groupId);
        request.setData(data);
        Map<String, String> params = new HashMap<String, String>();
        // Only null is filtered here, so an empty accountId, currentPage or courseId value is
        // still sent.
        if (accountId != null) {
            params.put("userId", accountId);
        }

        if (currentPage != null) {
            params.put("currentPage", String.valueOf(currentPage));
        }

        if (courseId != null) {
            params.put("appType", courseId);
        }

        httpEngine.enqueue(courseServer.queryTemplateLists(groupId, params), getContext(), request, this, l);
    }

    public void getSchoolCourseReadingPushData(String accountId, String groupId, String courseId, String rgcId, String appType, String weekNum, boolean isNeedCache, Response.ResponseListener l) {
        // Shares id 2837 with getCourseReadingData, so onResponse caches it the same way. The file
        // name is built from accountId, weekNum, groupId and courseId, in that order.
        Request request = new Request();
        request.setRequestId(2837);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setAccountId(accountId);
        requestArgs.setAppType(courseId);
        requestArgs.setCourseId(weekNum);
        requestArgs.setGroupId(groupId);
        requestArgs.setNeedCache(isNeedCache);
        request.setData(requestArgs);
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(courseId)) {
            params.put("courseId", courseId);
        }

        if (!StringUtils.isEmpty(rgcId)) {
            params.put("rgcId", rgcId);
        }

        if (!StringUtils.isEmpty(appType)) {
            params.put("appType", appType);
        }

        httpEngine.enqueue(courseServer.getSchoolCourseReadingPushData(params), getContext(), request, this, l);
    }

    public void getMyCourseList(String accountId, String groupId, String appType, String weekNum, boolean needCache, long time, Response.ResponseListener l) {
        // onResponse caches the reply under accountId and weekNum only when caching is on and the
        // reply has at least one group. ts is always sent.
        Request request = new Request();
        request.setRequestId(2838);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setGroupId(groupId);
        requestArgs.setAccountId(accountId);
        requestArgs.setCourseId(weekNum);
        requestArgs.setNeedCache(needCache);
        request.setData(requestArgs);

        Map<String, String> map = new HashMap<String, String>();

        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }

        if (!StringUtils.isEmpty(appType)) {
            map.put("appType", appType);
        }

        map.put("ts", String.valueOf(time));

        httpEngine.enqueue(courseServer.getMyCourseList(map), getContext(), request, this, l);
    }

    public void getAllCourseLists(String accountId, String groupId, String appType, String weekNum, boolean needCache, Response.ResponseListener l) {
        // Shares the 2839 case with getSchoolBindCourses and getClassUnpushCourses. The reply is
        // cached under accountId and weekNum when it contains groups.
        Request request = new Request();
        request.setRequestId(2841);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setGroupId(groupId);
        requestArgs.setAccountId(accountId);
        requestArgs.setCourseId(weekNum);
        requestArgs.setNeedCache(needCache);
        request.setData(requestArgs);

        Map<String, String> map = new HashMap<String, String>();

        if (!StringUtils.isEmpty(appType)) {
            map.put("appType", appType);
        }

        httpEngine.enqueue(courseServer.getAllCourseLists(groupId, map), getContext(), request, this, l);
    }

    public void getCourseGroupCatalog(String serial, String accountId, String groupId, String weekNum, boolean needCache, boolean isGlobal, boolean isCount, Response.ResponseListener l) {
        // Each flag becomes a "1" parameter only when set. Any non-empty serial sends isSerial=1,
        // and its value itself is not sent. The 2828 case caches the CategoryResp under accountId,
        // weekNum and groupId.
        Request request = new Request();
        request.setRequestId(2828);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setGroupId(groupId);
        requestArgs.setAccountId(accountId);
        requestArgs.setCourseId(weekNum);
        requestArgs.setNeedCache(needCache);
        request.setData(requestArgs);

        Map<String, String> map = new HashMap<String, String>();

        if (!StringUtils.isEmpty(serial)) {
            map.put("isSerial", "1");
        }

        if (isGlobal) {
            map.put("isGlobal", "1");
        }

        if (isCount) {
            map.put("isCount", "1");
        }

        httpEngine.enqueue(courseServer.getCourseGroupCataLog(groupId, map), getContext(), request, this, l);
    }

    public void getCourseCatalog(String accountId, String appType, String weekNum, boolean needCache, Response.ResponseListener l) {
        // Also uses id 2828, with appType in the groupId field, so its cache name is built from
        // accountId, weekNum and appType.
        Request request = new Request();
        request.setRequestId(2828);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setGroupId(appType);
        requestArgs.setAccountId(accountId);
        requestArgs.setNeedCache(needCache);
        requestArgs.setCourseId(weekNum);
        request.setData(requestArgs);

        httpEngine.enqueue(courseServer.getCourseCataLog(appType), getContext(), request, this, l);
    }

    public void getCourseCreateApplyDetail(String account, String groupId, String courseId, boolean needCache, WeakRefResponseListener l) {
        // onResponse caches the reply under account, courseId and groupId. The empty fourth
        // argument it passes adds no segment.
        Request request = new Request();
        request.setRequestId(295);
        CourseRequestArgs data = new CourseRequestArgs();
        data.setAccountId(account);
        data.setCourseId(courseId);
        data.setNeedCache(needCache);
        data.setGroupId(groupId);
        request.setData(data);

        httpEngine.enqueue(courseServer.getCourseCreateApplyDetail(groupId), getContext(), request, this, l);

    }

    public void getSubjectCourseList(String accountId, String appType, boolean needCache, Response.ResponseListener l) {
        // appType goes into the courseId field only for the cache name; the call itself takes no
        // arguments. The reply is cached only when it lists at least one course.
        Request request = new Request();
        request.setRequestId(2824);
        CourseRequestArgs data = new CourseRequestArgs();
        data.setAccountId(accountId);
        data.setCourseId(appType);
        data.setNeedCache(needCache);
        request.setData(data);

        httpEngine.enqueue(courseServer.getSubjectCourseList(), getContext(), request, this, l);
    }

    public void queryTemplateDetail(String accountId, String appType, boolean isNeedCache, String weekNum, String groupId, WeakRefResponseListener l) {
        // weekNum is both the path argument and the appType field. The 1306 case therefore caches
        // the MaterialDetail under accountId, appType, groupId and weekNum.
        Request request = new Request();
        request.setRequestId(1306);
        CourseRequestArgs data = new CourseRequestArgs();
        data.setCourseId(appType);
        data.setGroupId(groupId);
        data.setNeedCache(isNeedCache);
        data.setAppType(weekNum);
        data.setAccountId(accountId);
        request.setData(data);

        httpEngine.enqueue(courseServer.queryTemplateDetial(weekNum), getContext(), request, this, l);
    }

    public void joinCourses(String accountId, ArrayList<CourseDetailResp.CourseStatus> courseStatusArrayList, Response.ResponseListener l) {
        // Handled by onResponse exactly like joinCourse, but with a status list built by the
        // caller.
        Request request = new Request();
        request.setRequestId(2816);
        request.setData(accountId);
        httpEngine.enqueue(courseServer.joinCourse(courseStatusArrayList), getContext(), request, this, l);
    }

    public void replyCourseAndMark(Reply reply, String ssid, Uri uri, Response.ResponseListener l) {
        // Same as replyCourse, except that the reply is set to status "d" before sending; the cast
        // requires the Reply to be a BaseData. It uses the same id, so onResponse saves and marks
        // it the same way.
        Request request = new Request();
        request.setRequestId(2822);

        MessageManager.ReplyData data = new MessageManager.ReplyData();
        data.setReply(reply);
        data.setContent(ssid);
        data.setUri(uri);
        ((BaseData) reply).setStatus("d");

        request.setData(data);

        ArrayList<Reply> replyList = new ArrayList<Reply>();
        replyList.add(reply);

        httpEngine.enqueue(courseServer.reply(replyList), getContext(), request, this, l);
    }

    public void approveCourseCreate(String accountId, CourseDetailResp courseDetailResp,
                                    Response.ResponseListener l) {
        Request request = new Request();
        // onResponse has no case for 296, so only the caller's listener acts on the reply.
        request.setRequestId(296);
        request.setData(accountId);

        httpEngine.enqueue(courseServer.approveCourseCreate(courseDetailResp), getContext(), request,
                this, l);
    }

    public void setSchoolReadPushWeekRetry(String accountId, CourseReadingResp courseReadingResp, Response.ResponseListener l) {
        // Builds the same request as setSchoolReadPushWeek, with the same id and endpoint.
        Request request = new Request();
        request.setData(accountId);
        request.setRequestId(2842);
        httpEngine.enqueue(courseServer.setSchoolReadCoursePushWeek(courseReadingResp), getContext(), request, this, l);

    }

    public void lookCourse(String accountId, String subjectId, int page, String msgId, int allLook, Response.ResponseListener l) {
        // As in scoreCourse, type and page are -1, so returned items are upserted without type
        // filtering or pruning.
        Request request = new Request();
        request.setRequestId(2820);

        CourseDetailResp.CourseExtension courseExtension = new CourseDetailResp.CourseExtension();
        courseExtension.setFromUserId(accountId);
        courseExtension.setCourseId(Long.parseLong(subjectId));
        courseExtension.setType(-1);
        courseExtension.setPage(-1);
        request.setData(courseExtension);

        CourseDetailResp.HomeworkData homeworkData = new CourseDetailResp.HomeworkData();
        homeworkData.setUserId(accountId);
        homeworkData.setMsgId(msgId);
        homeworkData.setIsLook(allLook);

        ArrayList<CourseDetailResp.HomeworkData> list = new ArrayList<CourseDetailResp.HomeworkData>();
        list.add(homeworkData);

        httpEngine.enqueue(courseServer.lookCourse(list), getContext(), request, this, l);
    }

    public void getSchoolBindCourses(String accountId, String appType, String groupId, String weekNum, boolean needCache, Response.ResponseListener l) {
        // appType fills the groupId field and the path argument, while groupId is sent as the
        // appType parameter. onResponse caches the reply under accountId and weekNum when groups
        // are returned.
        Request request = new Request();
        request.setRequestId(2839);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setGroupId(appType);
        requestArgs.setAccountId(accountId);
        requestArgs.setCourseId(weekNum);
        requestArgs.setNeedCache(needCache);
        request.setData(requestArgs);

        Map<String, String> map = new HashMap<String, String>();

        if (!StringUtils.isEmpty(groupId)) {
            map.put("appType", groupId);
        }

        httpEngine.enqueue(courseServer.getSchoolBindCourses(appType, map), getContext(), request, this, l);
    }

    public void getCourseTagInfos(String accountId, String appType, String groupId, boolean needCache, Response.ResponseListener l) {
        // The 2836 case caches under accountId, the groupId argument and appType, because appType
        // sits in the groupId field and groupId sits in courseId.
        Request request = new Request();
        request.setRequestId(2836);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setGroupId(appType);
        requestArgs.setAccountId(accountId);
        requestArgs.setCourseId(groupId);
        requestArgs.setNeedCache(needCache);
        request.setData(requestArgs);

        httpEngine.enqueue(courseServer.getCourseTagInfos(appType), getContext(), request, this, l);
    }

    public void getMyCourseRole(String accountId, String appType, boolean needCache, Response.ResponseListener l) {
        // Shares the 2825/2826 case with getSchoolOutline: a ResourceCourseResp cached under
        // accountId and appType.
        Request request = new Request();
        request.setRequestId(2825);
        CourseRequestArgs data = new CourseRequestArgs();
        data.setAccountId(accountId);
        data.setCourseId(appType);
        data.setNeedCache(needCache);
        request.setData(data);

        httpEngine.enqueue(courseServer.getMyCourseRole(), getContext(), request, this, l);

    }

    public void queryEvaluateDetail(String accountId, String appType, boolean isNeedCache, String weekNum, String groupId, WeakRefResponseListener l) {
        // Uses id 1306 like queryTemplateDetail, but leaves the appType field unset, so its cache
        // name has no p_ segment.
        Request request = new Request();
        request.setRequestId(1306);
        CourseRequestArgs data = new CourseRequestArgs();
        data.setCourseId(appType);
        data.setGroupId(groupId);
        data.setNeedCache(isNeedCache);
        data.setAccountId(accountId);
        request.setData(data);

        httpEngine.enqueue(courseServer.queryEvaluateDetail(weekNum), getContext(), request, this, l);
    }

    public void setClassAcceptSchoolReadPush(String accountId, CourseReadingResp courseReadingResp, Response.ResponseListener l) {
        // onResponse has no case for 2843, so the reply is not saved here.
        Request request = new Request();
        request.setData(accountId);
        request.setRequestId(2843);
        httpEngine.enqueue(courseServer.setClassIsAcceptSchoolReadPush(courseReadingResp), getContext(), request, this, l);

    }

    public void getClassUnpushCourses(String accountId, String groupId, String appType, String weekNum, boolean needCache, Response.ResponseListener l) {
        // Cached by the 2839 case under accountId and weekNum when groups are returned. The
        // appType parameter is sent only when non-empty.
        Request request = new Request();
        request.setRequestId(2839);
        request.setData(accountId);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setGroupId(groupId);
        requestArgs.setAccountId(accountId);
        requestArgs.setCourseId(weekNum);
        requestArgs.setNeedCache(needCache);
        request.setData(requestArgs);

        Map<String, String> map = new HashMap<String, String>();

        if (!StringUtils.isEmpty(appType)) {
            map.put("appType", appType);
        }

        httpEngine.enqueue(courseServer.getClassUnpushCoursesLists(groupId, map), getContext(), request, this, l);
    }

    public void getCourseSubscriberRange(String account, String appType, String weekNum, boolean isNeedCache, Response.ResponseListener l) {
        // appType is sent as parentId and kept in the appType field, so the 2833 case caches under
        // account, weekNum, no group and appType.
        Request request = new Request();
        request.setRequestId(2833);
        CourseRequestArgs requestArgs = new CourseRequestArgs();
        requestArgs.setAccountId(account);
        requestArgs.setAppType(appType);
        requestArgs.setCourseId(weekNum);
        requestArgs.setNeedCache(isNeedCache);
        request.setData(requestArgs);

        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(appType)) {
            params.put("parentId", appType);
        }

        httpEngine.enqueue(courseServer.getCourseSubscriberRang(params), getContext(), request,
                this, l);
    }

    public void getSchoolOutline(String accountId, String appType, boolean needCache, Response.ResponseListener l) {
        // Cached under accountId and appType by the 2825/2826 case shared with getMyCourseRole.
        Request request = new Request();
        request.setRequestId(2826);
        CourseRequestArgs data = new CourseRequestArgs();
        data.setAccountId(accountId);
        data.setCourseId(appType);
        data.setNeedCache(needCache);
        request.setData(data);

        httpEngine.enqueue(courseServer.getSchoolOutline(), getContext(), request, this, l);
    }

    @Override
    public void onResponse(Response response) {
        // Dispatches on the id set by the sending method. Each case casts the response data and
        // the request data to the types that method used, and treats code 1 as success. A case
        // saves to the provider, broadcasts, or caches to a file with Utility.saveContentToCache.
        // Unknown ids do nothing.
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (request.getRequestId()) {
            // Course item replies. Account, ssid, page and type come from the request's
            // CourseExtension, and only id 2819 (collectCourse) uses isAll true.
            case 2818:
            case 2820:
            case 2819:
            case 2821:
                CourseDetailResp cdr = (CourseDetailResp) response.getData();
                if (cdr != null && cdr.getCode() == 1) {
                    CourseDetailResp.CourseExtension artR = (CourseDetailResp.CourseExtension) response.getRequestInfo().getData();
                    if (artR != null) {
                        String account = artR.getFromUserId();
                        String ssid = String.valueOf(artR.getCourseId());
                        int page = artR.getPage();
                        int itemType = artR.getType();
                        if (!StringUtils.isEmpty(ssid)) {
                            List<CourseDetailResp.CourseSubject> messages = cdr.getSubjects();
                            boolean isAll;
                            if (2819 == request.getRequestId()) {
                                isAll = true;

                            } else {
                                isAll = false;
                            }

                            //保存到数据库中
                            saveCourseMessages(getContext(), account, ssid, itemType, page, messages, isAll);
                        }
                    }
                }
                break;

            case 2822:
            case 2823:
                // For 2822, content is the ssid; for 2823, it is the msgId stored by
                // queryCourseReply.
                ReplyListResp replyListResp = (ReplyListResp) response.getData();
                MessageManager.ReplyData replyData = (MessageManager.ReplyData) response.getRequestInfo().getData();
                String ssid = replyData.getContent();
                if (replyListResp != null && replyListResp.getCode() == 1) {
                    List<Reply> replies = replyListResp.getReplies();
                    if (replies != null && !replies.isEmpty()) {
                        // Reply saves are serialised by the static lock across all instances, and
                        // the finally block releases it even if saving throws.
                        try {
                            lock.lock();
                            MessageManager.saveReplies(getContext(), replies, ssid, replyData.getUri(), true);

                        } finally {
                            lock.unlock();
                        }
                    }
                }

                // Runs regardless of the reply code, and outside the lock.
                if (2822 == requestId) {
                    ContentQueries.NoticeRecord.markDeleted(getContext(), replyData.getUri(),
                            String.valueOf(replyData.getReply().getMsgId()), ssid, true);
                }
                break;


            // Saves groups returned by addMyCourse for the String account stored as request data.
            case 2827:
                GroupResp groupResp9 = (GroupResp) response.getData();
                if (groupResp9 != null && groupResp9.getCode() == 1) {
                    String account = (String) response.getRequestInfo().getData();
                    GroupManager.saveGroupInfosDefault(getContext(), groupResp9, account, false, false, 0);
                }
                break;
            case 2816:
            case 2817:
                GroupResp groupResp10 = (GroupResp) response.getData();
                if (groupResp10 != null && groupResp10.getCode() == 1) {
                    // This condition always holds inside this case, and the broadcast goes out
                    // before the save.
                    if (2817 == requestId || 2816 == requestId) {

                        List<GroupInfo> groups = groupResp10.getGroups();
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.ADD_GROUP");
                        // Without a first group of status "1" that has an id, the Intent is still
                        // sent, just without group_id.
                        if (groups != null && !groups.isEmpty()) {
                            GroupInfo groupInfo = groups.get(0);
                            String status = groupInfo.getStatus();
                            if ("1".equals(status) && groupInfo.getId() != null) {
                                intent.putExtra("group_id", String.valueOf(groupInfo.getId()));
                            }
                        }
                        sendLocalBroadcast(getContext(), intent);
                    }
                    String account = (String) response.getRequestInfo().getData();
                    boolean f = false;
                    // The save is serialised with the shared lock. notifyGroupChanged runs only
                    // when the save returns true.
                    try {
                        //并发问题
                        lock.lock();
                        f = GroupManager.saveGroupInfosDefault(getContext(), groupResp10, account, false, false, 0);
                    } finally {
                        lock.unlock();
                    }
                    if (f) {
                        GroupManager.notifyGroupChanged(getContext(), groupResp10);
                    }
                }
                break;
                
            // A successful category reply only broadcasts courseSubscriberSuccessAction; nothing
            // is stored.
            case 2831:
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    Intent intent = new Intent(courseSubscriberSuccessAction);
                    LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(intent);
                }
                break;
            case 321:
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    // 发送广播通知UI更新
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.EXIT_GROUP");
                    // The group id comes from the CourseRequestArgs that deleteCourseNotApply
                    // stored.
                    intent.putExtra("group_number", ((CourseRequestArgs) request.getData()).getGroupId());
                    sendLocalBroadcast(getContext(), intent);
                }
                break;
            // This case and the caching cases below share one pattern. They do nothing unless
            // needCache is true and the code is 1, then save the reply under a name built from the
            // request's fields.
            case 1305:
                CourseRequestArgs data = (CourseRequestArgs) request.getData();
                if (data.isNeedCache()) {
                    TemplatePage templatePage = (TemplatePage) response.getData();
                    if (templatePage != null && templatePage.getCode() == 1) {

                        String courseId = data.getCourseId();
                        String accountId = data.getAccountId();
                        String classId = data.getGroupId();
                        String appType = data.getAppType();
                        String fileName = buildCourseFileName(accountId, courseId, classId, appType);
                        Utility.saveContentToCache(getContext(), accountId, fileName, templatePage);
                    }
                }
                break;
            case 2824:
                CourseRequestArgs getSubjectData = (CourseRequestArgs) request.getData();
                if (getSubjectData.isNeedCache()) {
                    CourseDetailResp getSubjectCourse = (CourseDetailResp) response.getData();
                    if (getSubjectCourse != null && getSubjectCourse.getCode() == 1) {
                        List<CourseDetailResp.CourseInfo> courseInfoList = getSubjectCourse.getCourses();
                        if (courseInfoList != null && !courseInfoList.isEmpty()) {
                            String getSubjectAccountId = getSubjectData.getAccountId();
                            String fileName = buildCourseFileName(getSubjectAccountId, getSubjectData.getCourseId()
                                    , null, null);
                            Utility.saveContentToCache(getContext(), getSubjectAccountId, fileName, getSubjectCourse);
                        }
                    }
                }
                break;
            case 2834:
                GroupResp searchCourse = (GroupResp) response.getData();
                CourseRequestArgs searchCourseData = (CourseRequestArgs) request.getData();
                if (searchCourseData.isNeedCache() && searchCourse != null && searchCourse.getCode() == 1) {
                    String searchAccountId = searchCourseData.getAccountId();
                    String courseId = searchCourseData.getCourseId();
                    String appType = searchCourseData.getAppType();
                    // Only a search whose id argument was empty, that is a first page, is cached.
                    if (StringUtils.isEmpty(appType)) {
                        String fileName = buildCourseFileName(searchAccountId, courseId, null, appType);
                        Utility.saveContentToCache(getContext(), searchAccountId, fileName, searchCourse);
                    }
                }
                break;
            case 295:
                CourseRequestArgs getCourseEvaluateAndTemplateDetailData = (CourseRequestArgs) request.getData();
                if (getCourseEvaluateAndTemplateDetailData.isNeedCache()) {
                    CourseDetailResp getCourseEvaluateAndTemplateDetail = (CourseDetailResp) response.getData();
                    if (getCourseEvaluateAndTemplateDetail != null && getCourseEvaluateAndTemplateDetail.getCode() == 1) {
                        String courseId = getCourseEvaluateAndTemplateDetailData.getCourseId();
                        String searchAccountId = getCourseEvaluateAndTemplateDetailData.getAccountId();
                        String fileName = buildCourseFileName(searchAccountId, courseId
                                , getCourseEvaluateAndTemplateDetailData.getGroupId(), "");
                        Utility.saveContentToCache(getContext(), searchAccountId, fileName, getCourseEvaluateAndTemplateDetail);
                    }
                }
                break;
            case 2839:
            case 2841:
                CourseRequestArgs myLike = (CourseRequestArgs) request.getData();
                if (myLike.isNeedCache()) {
                    GroupResp myLikeResp = (GroupResp) response.getData();
                    if (myLikeResp != null && myLikeResp.getCode() == 1) {
                        List<GroupInfo> myLikeGroup = myLikeResp.getGroups();
                        if (myLikeGroup != null && !myLikeGroup.isEmpty()) {
                            String account = myLike.getAccountId();
                            String fileName = buildCourseFileName(account, myLike.getCourseId()
                                    , null, null);
                            Utility.saveContentToCache(getContext(), account, fileName, myLikeResp);
                        }
                    }
                }
                break;
            case 2825:
            case 2826:
                CourseRequestArgs getMyCourseRole = (CourseRequestArgs) request.getData();
                if (getMyCourseRole.isNeedCache()) {
                    ResourceCourseResp getMyCourseRoleResp = (ResourceCourseResp) response.getData();
                    if (getMyCourseRoleResp != null && getMyCourseRoleResp.getCode() == 1) {
                        String account = getMyCourseRole.getAccountId();
                        String fileName = buildCourseFileName(account, getMyCourseRole.getCourseId()
                                , null, null);
                        Utility.saveContentToCache(getContext(), account, fileName, getMyCourseRoleResp);
                    }
                }
                break;
            case 2836:
            case 2828:
            case 2833:
                CourseRequestArgs courseTagInfos = (CourseRequestArgs) request.getData();
                if (courseTagInfos.isNeedCache()) {
                    CategoryResp categoryResp1 = (CategoryResp) response.getData();
                    if (categoryResp1 != null && categoryResp1.getCode() == 1) {
                        String account = courseTagInfos.getAccountId();
                        String groupId = courseTagInfos.getGroupId();
                        String fileName = buildCourseFileName(account, courseTagInfos.getCourseId()
                                , groupId, courseTagInfos.getAppType());
                        Utility.saveContentToCache(getContext(), account, fileName, categoryResp1);
                    }
                }
                break;
            case 2835:
                CourseRequestArgs getCourseEval = (CourseRequestArgs) request.getData();
                if (getCourseEval.isNeedCache()) {
                    GroupResp getClassBondResp = (GroupResp) response.getData();
                    if (getClassBondResp != null && getClassBondResp.getCode() == 1) {
                        String account = getCourseEval.getAccountId();
                        String appType = getCourseEval.getAppType();
                        String courseId = getCourseEval.getCourseId();
                        // 只缓存第一页
                        if (StringUtils.isEmpty(appType) && request.getPage() == 1) {
                            String fileName = buildCourseFileName(account, courseId
                                    , null, null);
                            Utility.saveContentToCache(getContext(), account, fileName, getClassBondResp);
                        }
                    }
                }
                break;
            case 2838:
                CourseRequestArgs getMy = (CourseRequestArgs) request.getData();
                if (getMy.isNeedCache()) {
                    GroupResp getClassBondResp = (GroupResp) response.getData();
                    if (getClassBondResp != null && getClassBondResp.getCode() == 1) {
                        List<GroupInfo> groups = getClassBondResp.getGroups();
                        if (groups != null && !groups.isEmpty()) {
                            String account = getMy.getAccountId();
                            String fileName = buildCourseFileName(account, getMy.getCourseId()
                                    , null, null);
                            Utility.saveContentToCache(getContext(), account, fileName, getClassBondResp);
                        }
                    }
                }
                break;
            case 2837:
                CourseRequestArgs courseReadingData = (CourseRequestArgs) request.getData();
                if (courseReadingData.isNeedCache()) {
                    CourseReadingResp courseReading = (CourseReadingResp) response.getData();
                    if (courseReading != null && courseReading.getCode() == 1) {
                        String courseId = courseReadingData.getCourseId();
                        String authorId = courseReadingData.getAccountId();
                        String classId = courseReadingData.getGroupId();
                        String appType = courseReadingData.getAppType();
                        String fileName = buildCourseFileName(authorId, courseId, classId, appType);
                        Utility.saveContentToCache(getContext(), authorId, fileName, courseReading);
                    }
                }
                break;

            case 2830:
                CourseRequestArgs searchArgs = (CourseRequestArgs) request.getData();
                if (searchArgs.isNeedCache()) {
                    GroupResp courseGroupResp = (GroupResp) response.getData();
                    if (courseGroupResp != null && courseGroupResp.getCode() == 1) {
                        String account = searchArgs.getAccountId();
                        String appType = searchArgs.getAppType();
                        String courseId = searchArgs.getCourseId();
                        // As with search, the reply is cached only when the appType field is
                        // empty.
                        if (StringUtils.isEmpty(appType)) {
                            String fileName = buildCourseFileName(account, courseId
                                    , null, appType);
                            Utility.saveContentToCache(getContext(), account, fileName, courseGroupResp);
                        }
                    }
                }
                break;
            // Shared by queryTemplateDetail and queryEvaluateDetail, and both replies are cast to
            // MaterialDetail.
            case 1306:
                CourseRequestArgs queryTemplateDetailArgs = (CourseRequestArgs) request.getData();
                if (queryTemplateDetailArgs.isNeedCache()) {
                    MaterialDetail materialDetail = (MaterialDetail) response.getData();
                    if (materialDetail != null && materialDetail.getCode() == 1) {
                        String courseId = queryTemplateDetailArgs.getCourseId();
                        String authorId = queryTemplateDetailArgs.getAccountId();
                        String classId = queryTemplateDetailArgs.getGroupId();
                        String appType = queryTemplateDetailArgs.getAppType();
                        String fileName = buildCourseFileName(authorId, courseId, classId, appType);
                        Utility.saveContentToCache(getContext(), authorId, fileName, materialDetail);
                    }
                }
                break;
            default:
                break;
        }
    }
}
