/*
 * Sends course-college requests to the server and, acting as their response listener, caches or
 * stores some replies. Each request method tags a Request with a numeric id and a RequestArgs
 * holding the user, course, subject, page and loadMore values. It then enqueues the Retrofit call
 * on httpEngine, passing this manager and the caller's listener. onResponse reads the id back to
 * choose what to do with the reply. List, unit and score replies go to the per-user cache under
 * joinKey, but only for load-more requests. Question-submit and course-list replies are written to
 * the content provider in one batch by saveCourseMessages, with fillMessageValues mapping each
 * item.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import cn.soldalix.groups.logic.api.CourseCollegeServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.AnswerScore;
import cn.soldalix.groups.logic.transport.data.AttributeResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp.CourseSubject;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ResourceResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * onResponse casts the request data to RequestArgs, so every request enqueued with this manager as
 * the internal listener must attach one; each request method here does.
 */
public class CourseCollegeManager extends ServiceRequestBase implements Response.ResponseListener {
    private CourseCollegeServer courseCollegeServer;

    public CourseCollegeManager(Context context) {
        super(context);
        // Created once in the constructor; every request method builds its Retrofit call from this
        // instance.
        courseCollegeServer = createServer(CourseCollegeServer.class);
    }

    /**
     * Page index -1 reaches saveCourseMessages as the page, so the page-0 cleanup delete is never
     * added for a submitted question. The course key becomes the provider folder the reply is
     * stored under.
     */
    public void submitQuestion(QuestionInfo.Question questionInfo, String courseKey, String userId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(3077);
        RequestArgs args = new RequestArgs();
        args.setCourseKey(courseKey);
        args.setUserId(userId);
        args.setPageIndex(-1);
        r.setData(args);

        QuestionInfo request = new QuestionInfo();
        request.setQuestion(questionInfo);

        Call<ResourceResp> c = courseCollegeServer.submitQuestion(request);
        httpEngine.enqueue(c, getContext(), r, this, listener);
    }

    /**
     * classId serves as both the course key, which names the provider folder when the reply is
     * saved, and the subject id in the request body. tr becomes the extension type. When p is 0,
     * saving the reply also deletes stored rows for this user and class that are not in the reply.
     */
    public void getCollegeCourseList(String userId, String classId,int p, String tr, Response.ResponseListener listener) {
        int rid = 3075;
        Request r = new Request();
        r.setRequestId(rid);
        RequestArgs args = new RequestArgs();
        args.setCourseKey(classId);
        args.setUserId(userId);
        args.setPageIndex(p);
        ResourceResp.ResourceRequest request = new ResourceResp.ResourceRequest();
        request.setSubjectId(classId);
        request.setPage(p);
        request.setExtensionType(tr);
        r.setData(args);

        Call<ResourceResp> call;
        call = courseCollegeServer.getCollegeCourseList(request);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    /**
     * classId is kept as the subject id, so the cache key in onResponse becomes
     * userId_courseId_classId. For example, "u1", "c2" and "s3" give "u1_c2_s3". ts is only
     * forwarded to the server.
     */
    public void getCourseCollegeList(String userId, String courseId, String classId, long ts, boolean loadMore, Response.ResponseListener listener) {
        int rid = 3072;
        Request r = new Request();
        r.setRequestId(rid);
        RequestArgs args = new RequestArgs();
        args.setUserId(userId);
        args.setCourseId(courseId);
        args.setSubjectId(classId);
        args.setLoadMore(loadMore);
        r.setData(args);

        Call<ResourceResp> call = courseCollegeServer.getCourseCollegeList(courseId, ts);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    /**
     * Both userId and mediaId go through Long.parseLong, so a non-numeric value throws
     * NumberFormatException before any call is enqueued. The internal listener is null, so
     * onResponse never receives id 3076 and nothing is cached or stored.
     */
    public void updateMediaWatcher(String userId, String courseId, String mediaId, String category, long watchTime, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(3076);
        RequestArgs args = new RequestArgs();
        args.setUserId(userId);
        r.setData(args);
        ArrayList<CourseDetailResp.MediaWatchRecord> request = new ArrayList<CourseDetailResp.MediaWatchRecord>();
        CourseDetailResp.MediaWatchRecord record = new CourseDetailResp.MediaWatchRecord();
        record.setUserId(Long.parseLong(userId));
        record.setMediaId(Long.parseLong(mediaId));
        record.setType(category);
        record.setWatchTime(watchTime);
        request.add(record);

        Call<? extends BaseResp> call = courseCollegeServer.updateMediaWatcher(request);
        httpEngine.enqueue(call, getContext(), r, null, listener);
    }

    // 学科成绩列表
    public void getCourseCollegeScoreList(String userId, String courseId, String parentId, String classId, long ts, boolean loadMore, Response.ResponseListener listener) {
        int rid = 3074;
        Request r = new Request();
        r.setRequestId(rid);
        RequestArgs args = new RequestArgs();
        args.setUserId(userId);
        args.setCourseId(courseId);
        args.setSubjectId(classId);
        args.setLoadMore(loadMore);
        r.setData(args);

        // The merged-class endpoint is chosen only when parentId equals this exact string; any
        // other value, null included, takes the plain score endpoint. Both branches use id 3074,
        // so either reply is cached the same way.
        if ("/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d".equals(parentId)) {
            Call<AttributeResp> call = courseCollegeServer.getMergeCourseCollegeScoreList(courseId, ts);
            httpEngine.enqueue(call, getContext(), r, this, listener);
        } else {
            Call<AttributeResp> call = courseCollegeServer.getCourseCollegeScoreList(courseId, ts);
            httpEngine.enqueue(call, getContext(), r, this, listener);
        }
    }

    // 学科章节列表
    public void getCourseCollegeUnitList(String userId, String courseId, String classId, long ts, boolean loadMore, Response.ResponseListener listener) {
        // Replies to id 3073 are cached by onResponse only when loadMore is true and the category
        // list is non-empty.
        int rid = 3073;
        Request r = new Request();
        r.setRequestId(rid);
        RequestArgs args = new RequestArgs();
        args.setUserId(userId);
        args.setCourseId(courseId);
        args.setSubjectId(classId);
        args.setLoadMore(loadMore);
        r.setData(args);

        Call<CategoryResp> call = courseCollegeServer.getCourseCollegeUnitList(courseId, ts);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    /**
     * 查询合班信息接口
     *
     * @param listener 响应回调
     */
    public void getSubjectMergeList(String userId, String courseId, String classId, long ts, boolean loadMore, Response.ResponseListener listener) {
        Request r = new Request();
        // Uses id 3073, the same as the unit list, so its CategoryResp reply goes through the same
        // 3073 caching branch under the same joinKey.
        r.setRequestId(3073);
        RequestArgs args = new RequestArgs();
        args.setUserId(userId);
        args.setCourseId(courseId);
        args.setSubjectId(classId);
        args.setLoadMore(loadMore);
        r.setData(args);

        Call<CategoryResp> call = courseCollegeServer.getsubjectmergeList(courseId, ts);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request r = response.getRequestInfo();
        // The cast relies on the RequestArgs every request method attaches; the ids routed below
        // decide which fields are meaningful.
        RequestArgs args = (RequestArgs) r.getData();
        String userId = args.getUserId();
        String courseId = args.getCourseId();
        String classId = args.getSubjectId();
        switch (r.getRequestId()) {
            case 3072:
                // Only load-more replies with code 1 and a non-empty subject list are cached. A
                // failed or empty reply leaves any earlier cache entry under that key as it was.
                if (args.isLoadMore()) {
                    String key = joinKey(userId, courseId, classId);
                    ResourceResp resp = (ResourceResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<CourseSubject> subjects = resp.getSubjects();
                        if (subjects != null && !subjects.isEmpty()) {
                            Utility.saveContentToCache(getContext(), userId, key, resp);
                        }
                    }
                }
                break;
            case 3073:
                if (args.isLoadMore()) {
                    String key = joinKey(userId, courseId, classId);
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<?> categories = resp.getCategorys();
                        if (categories != null && !categories.isEmpty()) {
                            Utility.saveContentToCache(getContext(), userId, key, resp);
                        }
                    }
                }
                break;
            case 3074:
                if (args.isLoadMore()) {
                    String key = joinKey(userId, courseId, classId);
                    AttributeResp resp = (AttributeResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<AttributeResp.Attribute2> attribute2List = resp.getDatas();
                        if (attribute2List != null && !attribute2List.isEmpty()) {
                            Utility.saveContentToCache(getContext(), userId, key, resp);
                        }
                    }
                }
                break;
            case 3075:
            // Both ids carry a ResourceResp whose resources are stored under the request's course
            // key and page. A null reply returns at once without storing anything.
            case 3077: {
                ResourceResp resp = (ResourceResp) response.getData();
                if (resp == null) {
                    return;
                }
                if (resp.getCode() == 1) {
                    String coursekey = args.getCourseKey();
                    int page = args.getPageIndex();
                    List<AnswerScore> answerScores = resp.getResources();
                    saveCourseMessages(getContext(), userId, coursekey, page, answerScores);
                }
                break;
            }
        }
    }

    /**
     * Turns one page of AnswerScore items into a single content-provider batch of deletes,
     * updates, inserts and attachment operations, then applies it. Returns true only when the
     * result count equals the operation count and MGProvider.isBatchSuccessful accepts the
     * results. A null or empty list logs a warning and returns false without touching the
     * provider.
     */
    private boolean saveCourseMessages(Context context, String userId, String classId, int page, List<AnswerScore> course) {
        boolean result = false;
        if (null == course || course.isEmpty()) {
            FileLogger.logWarnText("CourseCollegeManager", "message is null");
            return result;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri uri = buildUri(classId);


        ContentValues values = null;
        long opBeginTime = SystemClock.uptimeMillis();
        ArrayList<String> msgIds = new ArrayList<>();
        // The first pass collects distinct msgIds of items not marked "d", so stored rows can be
        // looked up in one query. For example, items with ids 5, 5, 7, and 9 marked "d" yield [5,
        // 7].
        for (AnswerScore index : course) {
            Long c = index.getMsgId();
            if (c != null && !"d".equals(index.getCardType())) {
                String msgId = String.valueOf(c);
                if (!msgIds.contains(msgId)) {
                    msgIds.add(msgId);
                }
            }
        }

        ArrayList<String> existedMessages = null;
        if (!msgIds.isEmpty()) {
            String[] msgIdsArray = new String[msgIds.size()];
            msgIdsArray = msgIds.toArray(msgIdsArray);
            // Holds the ids from that list already stored for this user in the folder. It decides
            // update versus insert below and stays null when no id was collected.
            existedMessages = ContentQueries.Archive.listMsgIds(getContext(), buildUri(classId), msgIdsArray, userId);
        }
        for (AnswerScore index : course) {
            if (index == null) {
                continue;
            }
            Long msgId = index.getMsgId();
            if (msgId == null) {
                continue;
            }

            String msgIdS = String.valueOf(msgId);
            String[] selectionArgs = {msgIdS, userId};

            // A deleted item is only removed and skips the update or insert below, since its msgId
            // was not looked up.
            if ("d".equals(index.getCardType())) {
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("msgId=? AND userId=?", selectionArgs).build());
                continue;
            }

            // A single ContentValues is created lazily and cleared before each item, so fields
            // from the previous item are not carried into the next one.
            if (values == null) {
                values = new ContentValues();
            }
            values.clear();

            ContentQueries.ArchiveEntry entry = new ContentQueries.ArchiveEntry();
            entry.setUserId(userId);
            // fillMessageValues parses rank with Integer.parseInt. A non-numeric rank throws
            // NumberFormatException here, outside the try below, so the batch is never applied.
            fillMessageValues(context, index, entry);
            entry.fillValues(values);
            // Rows already stored are updated, matched by msgId and userId; all other items are
            // inserted with the same values.
            if (existedMessages != null && existedMessages.contains(msgIdS)) {
                operations.add(ContentProviderOperation.newUpdate(uri)
                        .withSelection("msgId=? AND userId=?", selectionArgs)
                        .withValues(values)
                        .build());
            } else {
                operations.add(ContentProviderOperation.newInsert(uri)
                        .withValues(values).build());
            }

            List<Media> list = index.getMedias();
            if (list != null && !list.isEmpty()) {
                // Attachments are added to the same batch, so they are applied together with their
                // message row.
                CourseManager.saveAttachments(context, ProviderUris.Attachment.classUri, operations, list, index, null, userId, values);
            }
        }
        // On page 0, with at least one kept id, a final delete removes rows for this user and cId
        // whose msgId is missing from the reply, so the first page replaces the folder's content.
        // With ids [5, 7], the selection gets two placeholders and the args are [userId, classId,
        // "5", "7"]. Because the delete is added last, it runs after the inserts and updates in
        // the batch.
        if (page == 0 && !msgIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("userId=? AND cId=?");
            sb.append(" AND msgId NOT IN");
            ContentQueries.appendPlaceholders(msgIds.size(), sb);

            ArrayList<String> args = new ArrayList<>();
            args.add(userId);
            args.add(classId);
            args.addAll(msgIds);
            operations.add(ContentProviderOperation.newDelete(uri)
                    .withSelection(sb.toString(), args.toArray(new String[args.size()])).build());
        }
        try {
            opBeginTime = SystemClock.uptimeMillis();
            // Any exception from applyBatch is logged and result stays false. The finally block
            // empties the operation and id lists whether or not the batch succeeded.
            ContentProviderResult[] results =
                    getContext().getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (results != null && results.length == operations.size()) {
                if (MGProvider.isBatchSuccessful(results)) {
                    result = true;
                }
            }
            if (!result) {
                FileLogger.logWarnText("CourseCollegeManager", "saveCourseMessages failed.");
            }
        } catch (Exception e) {
            FileLogger.logError("CourseCollegeManager", "saveCourseMessages error", e);
        } finally {
            operations.clear();

            if (existedMessages != null) {
                existedMessages.clear();
            }

        }

        return result;
    }



    /**
     * Returns null for null or blank input. Otherwise it returns "CCourseMessage" plus the last
     * two characters of the trimmed value, or the whole value when it has one character. For
     * example, " 12345 " gives "CCourseMessage45" and "7" gives "CCourseMessage7".
     */
    public static String buildCourseTag(String course) {
        if (course == null) {
            return null;
        }
        course = course.trim();
        return course.length() < 1 ? null
                : course.length() < 2 ?
                String.format("%1$s%2$s", "CCourseMessage", course)
                : String.format("%1$s%2$s", "CCourseMessage", course.substring(course.length() - 2));
    }

    /**
     * Copies an AnswerScore into an archive entry. Absent numeric fields become -1, and absent or
     * unparseable times become -888. Id-like fields are set only when present and are stored as
     * strings.
     */
    private void fillMessageValues(Context context, AnswerScore answerScore, ContentQueries.ArchiveEntry entry) {
        if (answerScore.getMsgId() != null) {
            entry.setMsgId(String.valueOf(answerScore.getMsgId()));
        }
        if (answerScore.getPMsgId() != null) {
            entry.setPMsgId(String.valueOf(answerScore.getPMsgId()));
        }
        if (answerScore.getType() != null) {
            entry.setType(answerScore.getType());
        }
        if (!StringUtils.isEmpty(answerScore.getRank())) {
            entry.setCc(Integer.parseInt(answerScore.getRank()));
        }
        entry.setAction(answerScore.getAction());
        if (answerScore.getCardType() != null) {
            entry.setCardType(answerScore.getCardType());
        }
        // Times are parsed by DateTimeUtil.parseGmtTime into epoch milliseconds; a null string and
        // a failed parse both store -888.
        String cTime = answerScore.getCTime();
        if (cTime != null) {
            Date newFormat = DateTimeUtil.parseGmtTime(context, cTime);
            if (newFormat != null) {
                entry.setCTime(newFormat.getTime());
            } else {
                entry.setCTime(-888L);
            }
        } else {
            entry.setCTime(-888L);
        }
        String mTime = answerScore.getMTime();
        if (mTime != null) {
            Date newFormat = DateTimeUtil.parseGmtTime(context, mTime);
            if (newFormat != null) {
                entry.setMTime(newFormat.getTime());
            } else {
                entry.setMTime(-888L);
            }
        } else {
            entry.setMTime(-888L);
        }
        entry.setSmId(answerScore.getSmId());

        if (answerScore.getShc() != null) {
            entry.setShc(answerScore.getShc());
        } else {
            entry.setShc(-1);
        }
        if (answerScore.getRc() != null) {
            entry.setRc(answerScore.getRc());
        } else {
            entry.setRc(-1);
        }
        if (answerScore.getRevC() != null) {
            entry.setRevC(answerScore.getRevC());
        } else {
            entry.setRevC(-1);
        }
        if (answerScore.getIss() != null) {
            entry.setIss(answerScore.getIss());
        } else {
            entry.setIss(-1);
        }
        entry.setEx(answerScore.getEx());
        if (answerScore.getFuId() != null) {
            entry.setFuId(String.valueOf(answerScore.getFuId()));
        }
        if (answerScore.getFun() != null) {
            entry.setFun(String.valueOf(answerScore.getFun()));
        }
        if (answerScore.getFua() != null) {
            entry.setFua(String.valueOf(answerScore.getFua()));
        }
        if (answerScore.getFcId() != null) {
            entry.setFcId(String.valueOf(answerScore.getFcId()));
        }
        if (answerScore.getReaded() != null) {
            entry.setReaded(answerScore.getReaded());
        } else {
            entry.setReaded(-1);
        }
        if (answerScore.getCCount() != null) {
            entry.setCCount(answerScore.getCCount());
        } else {
            entry.setCCount(-1);
        }
        if (answerScore.getIsTop() != null) {
            entry.setIsTop(answerScore.getIsTop());
        } else {
            entry.setIsTop(-1);
        }
        if (answerScore.getIsLiked() != null) {
            entry.setIsLiked(answerScore.getIsLiked());
        } else {
            entry.setIsLiked(-1);
        }
        if (!StringUtils.isEmpty(answerScore.getRank())) {
            entry.setCc(Integer.parseInt(answerScore.getRank()));
        } else {
            if (entry.getCc() == -1) {
                entry.setCc(-1);
            }
        }
        if (answerScore.getTotalScore() != null) {
            entry.setTScore(answerScore.getTotalScore().intValue());
        } else {
            entry.setTScore(-1);
        }
        if (answerScore.getIsAnswer() != null) {
            entry.setIa(answerScore.getIsAnswer().intValue());
        } else {
            entry.setIa(-1);
        }
    }

    /**
     * Joins the non-empty parts with underscores in user, course, class order and drops the
     * trailing underscore. For example, ("u1", null, "c9") gives "u1_c9", and all-empty input
     * gives "".
     */
    public static String joinKey(String userId, String courseId, String classId) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(userId)) {
            sb.append(userId).append("_");
        }
        if (!StringUtils.isEmpty(courseId)) {
            sb.append(courseId).append("_");
        }
        if (!StringUtils.isEmpty(classId)) {
            sb.append(classId).append("_");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static Uri buildUri(String folder) {
        // The folder, a course key or class id, becomes the last path segment of the class-message
        // URI, so each folder addresses its own set of rows.
        return Uri.withAppendedPath(ProviderUris.ClassMessage.classMessageNoUri, folder);
    }

    /**
     * An inner class, so each instance is bound to a CourseCollegeManager. It carries request
     * parameters from the send method to onResponse. Fields a method does not set keep their
     * defaults (null, 0 or false); for example, updateMediaWatcher sets only userId.
     */
    public class RequestArgs {
        private String userId;
        private String courseId;
        private int pageIndex;
        private boolean loadMore;
        private String subjectId;
        private String courseKey;

        public String getUserId() {
            return userId;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setLoadMore(boolean loadMore) {
            this.loadMore = loadMore;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getCourseKey() {
            return courseKey;
        }

        public void setCourseKey(String courseKey) {
            this.courseKey = courseKey;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public boolean isLoadMore() {
            return loadMore;
        }
    }
}
