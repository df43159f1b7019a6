/*
 * Estimates and frees the local cache of one user's group messages. For each group whose message
 * table holds more than CACHE_COUNT rows, it takes every message created on or before a cutoff
 * about thirty days back and either adds up or deletes the files and cached images of those
 * messages' attachments. It then does the same for attachment images older than the cutoff across
 * all groups. getCacheSize and clearExpiredCache walk the same path through queryNumbers,
 * tableExists, countMessages and queryMessageIds, and differ only in summing file lengths versus
 * deleting rows and files. ClearTask and CacheSizeTask run these two entry points on a worker
 * thread and report back through ClearListener.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.MainDbHelper;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.ProviderUris.Attachment;
import cn.soldalix.groups.logic.content.ProviderUris.MessagePoll;
import cn.soldalix.groups.logic.content.ProviderUris.MessageTips;
import cn.soldalix.groups.logic.content.ProviderUris.SmsMessage;
import cn.soldalix.groups.logic.content.ProviderUris.UserRelation;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 清理缓存
 *
 */
public class ClearManager extends ServiceRequestBase {

    // 消息数超过该值的群才会清理
    private static final int CACHE_COUNT = 20;
    // 清理 当前天数 - 30天 当天结束之前的缓存
    private static final int PAST_DAYS = -30;

    /**
     * Holds a single column, so queryNumbers reads the group number from index 0 of each row.
     */
    private static String[] projection = new String[] {
            "number"
    };

    /**
     * The base class keeps this context, and getContext() later supplies the resolver for
     * queryMessageIds and the batch delete. The other helpers use the context passed to each call.
     */
    public ClearManager(Context context) {
        super(context);
    }

    /**
     * 计算缓存大小
     *
     * @param context 上下文
     * @param userId 用户id
     *
     * @return 返回缓存大小
     */
    public synchronized String getCacheSize(Context context, String userId) {
        // Stays null unless some bytes are found, so callers get null both when the user has no
        // groups and when nothing is cached.
        String cast = null;
        ArrayList<String> numbers = queryNumbers(context, userId);
        // queryNumbers returns null instead of an empty list when the user has no group rows, so
        // both cases are checked here.
        if (numbers == null || numbers.isEmpty()) {
            return null;
        }

        SystemClock.uptimeMillis();
        long totalSize =  0;

        // The cutoff is the last millisecond of the day thirty days ago. For example, on March 31
        // the date steps back to March 1 and the hour, minute, second and millisecond fields set
        // it to March 1 23:59:59.999.
        int pastDays = PAST_DAYS;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, pastDays);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long time = cal.getTimeInMillis();

        // Each group is handled alone, and a group with no tag or no table adds nothing to the
        // total.
        for (String gNo : numbers) {
            String tag = MessageManager.getMessageTag(gNo);
            if (StringUtils.isEmpty(tag)) {
                continue;
            }
            // The tag is looked up as an SQLite table name, which skips groups whose per-group
            // message table was never created.
            boolean exist = tableExists(context, tag);
            if (exist) {
                // The threshold only decides whether a group is looked at. A group with 20
                // messages is skipped, while one with 21 has all of its old messages counted, not
                // just the one above the limit.
                int count = countMessages(context, MessageManager.getMessagesUri(gNo), gNo, userId);
                if (count > CACHE_COUNT) {
                    ArrayList<String> msgIds = queryMessageIds(getContext(),
                            MessageManager.getMessagesUri(gNo), gNo, userId, time);
                    // 统计文件大小
                    if (msgIds != null && !msgIds.isEmpty()) {
                        int size = msgIds.size();
                        // The size is measured from the attachments of the selected messages,
                        // through the same path lookup that deleteMessages uses before it removes
                        // rows.
                        totalSize += getFileSizeOfMessages(context, userId, msgIds.toArray(new String[size]));
                    }
                }
            }
        }

        // 缓存
        long t = getExpiredFileSize(context, userId, time);
        // Adds the sizes of old attachment images for the user, whether or not their group passed
        // the message-count threshold.
        totalSize += t;

        // A total of zero leaves the result null, so only a positive size is formatted for
        // display.
        if (totalSize > 0) {
            cast = Utility.formatFileSize(totalSize);
        }

        return cast;
    }

    /**
     * 获取文件的大小
     * @param context 上下文
     * @param msgIds 过期的消息id
     * @return 文件大小
     */
    private long getFileSizeOfMessages(Context context, String userId, String[] msgIds) {
        // Sums the bytes of every local file and every image-cache entry tied to the attachments
        // of the given messages.
        long total = 0;
        ArrayList<String> rUris = new ArrayList<String>();
        ArrayList<String> lUris = new ArrayList<String>();
        // Fills the two lists in place with the non-empty local paths and remote URIs from the
        // attachment rows.
        collectFilePaths(context, msgIds, userId, lUris, rUris);

        if (!lUris.isEmpty()) {
            for (String lUri : lUris) {
                if (StringUtils.isEmpty(lUri)) {
                    continue;
                }
                File f = new File(lUri);
                // Paths whose files are already gone add nothing, so stale rows do not break the
                // count.
                if (f.exists()) {
                    total += f.length();
                }
            }
        }

        if (!rUris.isEmpty()) {
            // Remote attachments are measured only by what the image loader's disk cache holds for
            // them.
            com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageDisplayUtils.getImageLoader().getDiskCache();

            for (String rUri : rUris) {
                // Each remote URI can have two cache entries, a thumbnail and the full file, and
                // each is looked up and counted separately. A null result means that URL is not
                // cached.
                String thumbUrl = ServerUrls.toThumbUrl(rUri);
                File f = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(thumbUrl, diskCache);
                if (f != null && f.exists()) {
                    total += f.length();
                }

                String url = ServerUrls.resolveFileUrl(rUri);
                f = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, diskCache);
                if (f != null && f.exists()) {
                    total += f.length();
                }
            }
        }

        return total;
    }

    /**
     * 计算表中数据条数
     *
     * @param context 上下文
     * @param uri 内容提供者的Uri
     * @param gNo 群组信息
     * @param userId 用户id
     *
     * @return 条数
     */
    public int countMessages(Context context, Uri uri, String gNo, String userId) {
        // Asks the provider for COUNT(1) of the rows that match this group and user, rather than
        // loading the rows themselves.
        ContentResolver contentResolver = context.getContentResolver();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[] {"COUNT(1)"},
                    "gNo=? AND userId=?", new String[] {gNo, userId}, null);
            // An empty or null cursor leaves the count at 0, which never passes the CACHE_COUNT
            // check.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * 清理缓存
     *
     * @param context 上下文
     * @param userId 用户id
     * @return always true.
     */
    public synchronized boolean clearExpiredCache(Context context, String userId) {
        // Returns true even when nothing is to be cleared, so the result carries no information
        // for callers.
        ArrayList<String> numbers = queryNumbers(context, userId);
        if (numbers == null || numbers.isEmpty()) {
            return true;
        }

        SystemClock.uptimeMillis();

        // Uses the same end-of-day cutoff as getCacheSize, so a size estimate and a following
        // clear cover the same messages.
        int pastDays = PAST_DAYS;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, pastDays);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        long time = cal.getTimeInMillis();

        for (String gNo : numbers) {
            String tag = MessageManager.getMessageTag(gNo);
            if (StringUtils.isEmpty(tag)) {
                continue;
            }

            boolean exist = tableExists(context, tag);
            if (exist) {
                // Same gating as in getCacheSize. Only groups with more than CACHE_COUNT messages
                // lose their old messages.
                int count = countMessages(context, MessageManager.getMessagesUri(gNo), gNo, userId);
                if (count > CACHE_COUNT) {
                    ArrayList<String> msgIds = queryMessageIds(getContext(),
                            MessageManager.getMessagesUri(gNo), gNo, userId, time);

                    // 删除过期消息
                    if (msgIds != null && !msgIds.isEmpty()) {
                        // Deletes the rows of these messages and their related rows, then their
                        // files. An empty or null id list is skipped.
                        deleteMessages(context, msgIds, gNo, userId);
                    }
                }
            }
        }

        // 缓存
        deleteExpiredFiles(context, userId, time);

        // Exceptions thrown by the helpers are not caught here; ClearTask catches and logs them.
        return true;
    }

    /**
     * 获取所有的群组
     *
     * @param context 上下文
     * @param userId 用户id
     * @return null if there is no group.
     */
    public ArrayList<String> queryNumbers(Context context, String userId) {
        // Filters the group table by userId, so only this user's groups are returned.
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ProviderUris.Group2.uri, projection,
                    "userId=?", new String[] {userId}, null);

            // Returns null when nothing matches, so callers must check for null as well as for an
            // empty list.
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<String> numbers = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    numbers.add(cursor.getString(0));
                }
                return numbers;
            }

        } finally {
            ContentQueries.closeQuietly(cursor);
        }

        return null;
    }

    /**
     * 查询表是否存在
     *
     * @param context 上下文
     * @param tableName 表名
     * @return true is exists.
     */
    public boolean tableExists(Context context, String tableName) {
        boolean result = false;
        // Goes straight to the shared database helper instead of the content provider, because the
        // provider is not asked about sqlite_master here.
        MainDbHelper dbHelper = MainDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT * FROM sqlite_master WHERE type='table' AND name=?",
                    new String[] {tableName});
            // Any row in sqlite_master with this name and type 'table' counts as existing.
            result =  cursor != null && cursor.getCount() > 0;
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * 获取过期的消息id
     *
     * @param context 上下文
     * @param uri 内容提供者的uri
     * @param gNo 群编号
     * @param userId 用户id
     * @param time 过期时间
     * @return ids of messages.
     */
    private ArrayList<String> queryMessageIds(Context context, Uri uri, String gNo, String userId, long time) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // cTime<= includes messages stamped exactly at the cutoff millisecond, for example
            // March 1 23:59:59.999 in the earlier example.
            String selection = "gNo=? AND "
                    + "userId=? AND "
                    + "cTime<=?";
            String[] selectionArgs = new String[] {
                    gNo, userId, String.valueOf(time)
            };
            cursor = resolver.query(uri, new String[] {
                    "msgId"
            }, selection, selectionArgs, null);
            // Returns null rather than an empty list when nothing is old enough. Both callers
            // check for null and for empty.
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<String> result = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
                return result;
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * 删除所有过期的信息
     *  @param context 上下文
     * @param msgIds 消息ids
     * @param gNo 群编号
     * @param userId 用户id
     */
    private void deleteMessages(Context context, ArrayList<String> msgIds, String gNo, String userId) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        SystemClock.uptimeMillis();
        // The ids are copied to an array because both collectFilePaths and the loop below take an
        // array.
        String[] ids = new String[msgIds.size()];
        msgIds.toArray(ids);
        ArrayList<String> lUris = new ArrayList<String>();
        ArrayList<String> rUris = new ArrayList<String>();
        // File paths must be collected before the batch runs, because the batch deletes the
        // attachment rows that hold them. Collected afterwards, the files would be left on disk.
        collectFilePaths(context, ids, userId, lUris, rUris);

        boolean isSuccess = false;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // Each message id adds ten delete operations, so 3 ids make a batch of 30. The first nine
        // remove the message and its rows in the notify, reply, user-relation, attachment, member,
        // praise, poll and tips tables.
        for (String id : ids) {
            operationList.add(ContentProviderOperation.newDelete(
                    MessageManager.getMessagesUri(gNo))
                    .withSelection("gNo=? AND userId=?"
                            + " AND msgId=?", new String[]{gNo, userId, id}).build());
            operationList.add(ContentProviderOperation.newDelete(
                    MessageManager.getNotifyUri(gNo))
                    .withSelection("msgId=? AND userId=? AND "
                            + "gNo=?", new String[]{id, userId, gNo}).build());
            // The reply table is keyed by mId instead of msgId, and this selection does not filter
            // by group.
            operationList.add(ContentProviderOperation.newDelete(
                    MessageManager.getReplyUri(gNo))
                    .withSelection("mId=? AND userId=?", new String[]{id, userId}).build());
            operationList.add(ContentProviderOperation.newDelete(UserRelation.uri)
                    .withSelection("msgId=? AND userId=?"
                            + " AND gno=?", new String[]{id, userId, gNo}).build());
            operationList.add(ContentProviderOperation.newDelete(Attachment.uri)
                    .withSelection("msgId=? AND userId=?", new String[]{id, userId}).build());
            operationList.add(ContentProviderOperation.newDelete(
                    MessageManager.getMemberUri(gNo))
                    .withSelection("msgId=? AND userId=?", new String[]{id, userId}).build());
            operationList.add(ContentProviderOperation.newDelete(
                    MessageManager.getPraiseUri(gNo))
                    .withSelection("msgId=? AND userId=?", new String[]{id, userId}).build());
            operationList.add(ContentProviderOperation.newDelete(MessagePoll.uri)
                    .withSelection("msgId=? AND userId=?", new String[]{id, userId}).build());
            operationList.add(ContentProviderOperation.newDelete(MessageTips.uri)
                    .withSelection("msgId=? AND userId=?", new String[]{id, userId}).build());
            // This delete does not depend on the message id. It removes the user's SmsMessage rows
            // whose eTime is at or before the start of today, and it is added once for each id in
            // the batch.
            Date today = DateTimeUtil.startOfDay(new Date());
            long eTime = today.getTime();
            operationList.add(ContentProviderOperation.newDelete(SmsMessage.uri)
                    .withSelection("userId=? AND eTime<=?",
                            new String[]{userId, String.valueOf(eTime)}).build());
        }
        try {
            SystemClock.uptimeMillis();
            // applyBatch runs all the operations against the provider authority given here. If the
            // batch throws, the error is logged and isSuccess stays false.
            ContentProviderResult[] results = getContext()
                    .getContentResolver()
                    .applyBatch("cn.soldalix.yjl.ly", operationList);
            // A short or unsuccessful result array is only logged as a warning.
            if (results == null || results.length != operationList.size()
                    || !MGProvider.isBatchSuccessful(results)) {
                FileLogger.logWarnText("ClearManager", "processDelMessage failed.");
            }
            // 批量操作未抛异常即视为成功，继续删除文件
            isSuccess = true;

        } catch (Exception e) {
            FileLogger.logError("ClearManager", "processDelMessage error", e);
        } finally {
            // Clearing the list releases the operations whether the batch succeeded or threw.
            operationList.clear();
        }

        // Files are removed only after the rows are gone, so a thrown batch leaves both the rows
        // and their files in place.
        if (isSuccess) {
            // Delete files
            if (lUris.isEmpty() && rUris.isEmpty()) {
                return;
            }

            // Local files that are already missing are skipped quietly, and the result of delete()
            // is not checked.
            if (!lUris.isEmpty()) {
                for (String lUri : lUris) {
                    if (StringUtils.isEmpty(lUri)) {
                        continue;
                    }
                    File f = new File(lUri);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }

            // Both the thumbnail entry and the full-file entry are removed from the image loader's
            // disk cache for each remote URI.
            if (!rUris.isEmpty()) {
                com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageDisplayUtils.getImageLoader().getDiskCache();

                for (String rUri : rUris) {
                    String thumbUrl = ServerUrls.toThumbUrl(rUri);
                    com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(thumbUrl, diskCache);
                    String url = ServerUrls.resolveFileUrl(rUri);
                    com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(url, diskCache);
                }
            }
        }
    }

    /**
     * 收集将要删除消息的相关文件
     *
     * @param context 上下文
     * @param msgIds 消息id
     * @param lUris 本地uris
     * @param rUris 远程uris
     */
    private void collectFilePaths(Context context, String[] msgIds, String userId,
                                  ArrayList<String> lUris, ArrayList<String> rUris) {
        // buildSelection writes a msgId match over all given ids plus the userId condition into sb
        // and returns the matching argument array. The two must be passed to the query together.
        StringBuilder sb = new StringBuilder();
        String[] selArgs = ContentQueries.buildSelection(sb, "msgId", msgIds,
                new String[]{"userId"}, new String[]{userId});

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    Attachment.uri,
                    new String[]{
                            "lUri", "rUri"
                    },
                    sb.toString(),
                    selArgs,
                    null);
            // Only non-empty values are added, so callers can use the lists without further empty
            // checks. One row can add to both lists.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String lUri = cursor.getString(0);
                    String rUri = cursor.getString(1);
                    if (!StringUtils.isEmpty(lUri)) {
                        lUris.add(lUri);
                    }

                    if (!StringUtils.isEmpty(rUri)) {
                        rUris.add(rUri);
                    }
                }
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * 删除所有过期的文件
     * @param context 上下文
     * @param userId 用户id
     * @param time 过期时间
     */
    private void deleteExpiredFiles(Context context, String userId, long time) {
        // Works on attachment images across all groups of the user, regardless of message counts.
        // It removes only files and cache entries, not database rows.
        SystemClock.uptimeMillis();
        // Delete files
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<String> rUris = new ArrayList<String>();
        ArrayList<String> lUris = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Attachment.imageUri,
                    new String[] {
                            "lUri",
                            "rUri"
                    },
                    "userId=? AND cTime<?",
                    new String[] {userId,
                            String.valueOf(time)
                    }, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String lUri = cursor.getString(0);
                    String rUri = cursor.getString(1);
                    if (!StringUtils.isEmpty(lUri)) {
                        lUris.add(lUri);
                    }
                    if (!StringUtils.isEmpty(rUri)) {
                        rUris.add(rUri);
                    }
                }
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }

        // The disk cache is fetched even when there are no remote URIs. Cache entries are removed
        // before local files.
        com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageDisplayUtils.getImageLoader().getDiskCache();

        if (!rUris.isEmpty()) {
            for (String rUri : rUris) {
                // The thumbnail and full-file cache keys are built by passing the URI through each
                // converter twice, and getExpiredFileSize builds the same keys, so the size
                // estimate and the removal refer to the same entries.
                String thumbUrl = ServerUrls.toThumbUrl(ServerUrls.toThumbUrl(rUri));
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(thumbUrl, diskCache);
                String url = ServerUrls.resolveFileUrl(ServerUrls.resolveFileUrl(rUri));
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(url, diskCache);
            }
        }

        if (!lUris.isEmpty()) {
            for (String lUri : lUris) {
                // No empty-path check is needed here because the cursor loop already dropped empty
                // values.
                File f = new File(lUri);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * 获取过期文件的大小
     * @param context 上下文
     * @param userId 用户id
     * @param time 过期时间
     * @return 过期文件大小
     */
    private long getExpiredFileSize(Context context, String userId, long time) {
        // Uses the same query and the same cache keys as deleteExpiredFiles, so the bytes it
        // reports are the ones that call would free.
        long total = 0;
        SystemClock.uptimeMillis();
        // Calculate files size
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<String> rUris = new ArrayList<String>();
        ArrayList<String> lUris = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Attachment.imageUri,
                    new String[] {
                            "lUri",
                            "rUri"
                    },
                    "userId=? AND cTime<?",
                    new String[] {userId,
                            String.valueOf(time)
                    }, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String lUri = cursor.getString(0);
                    String rUri = cursor.getString(1);
                    if (!StringUtils.isEmpty(lUri)) {
                        lUris.add(lUri);
                    }
                    if (!StringUtils.isEmpty(rUri)) {
                        rUris.add(rUri);
                    }
                }
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }

        com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageDisplayUtils.getImageLoader().getDiskCache();

        if (!rUris.isEmpty()) {
            for (String rUri : rUris) {
                String thumbUrl = ServerUrls.toThumbUrl(ServerUrls.toThumbUrl(rUri));
                // findInCache returns null for URLs not in the disk cache, and those add nothing.
                File f = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(thumbUrl, diskCache);
                if (f != null && f.exists()) {
                    total += f.length();
                }
                String url = ServerUrls.resolveFileUrl(ServerUrls.resolveFileUrl(rUri));
                f = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, diskCache);
                if (f != null && f.exists()) {
                    total += f.length();
                }
            }
        }

        if (!lUris.isEmpty()) {
            for (String lUri : lUris) {
                // Files that no longer exist are not counted.
                File f = new File(lUri);
                if (f.exists()) {
                    total += f.length();
                }
            }
        }

        return total;
    }

    /**
     * Runs clearExpiredCache on its own thread. Each run builds a new ClearManager, so the
     * synchronized methods lock only that instance.
     */
    public static class ClearTask extends Thread {

        private final ClearListener listener;
        private Context context;
        private String userId;

        public ClearTask(Context ctx, String userId, ClearListener listener) {
            this.listener = listener;
            this.context = ctx;
            this.userId = userId;
        }

        @Override
        public void run() {
            // Any exception is logged and swallowed so that the listener is still told the run has
            // finished.
            try {
                ClearManager manager = new ClearManager(context);
                manager.clearExpiredCache(context, userId);
            } catch (Exception e) {
                FileLogger.logError("ClearManager", "clear data error.", e);
            }
            // onFinished is called on this worker thread, so a listener that updates the UI must
            // switch threads itself.
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    /**
     * Runs getCacheSize on its own thread and hands the formatted size to the listener.
     */
    public static class CacheSizeTask extends Thread {

        private final ClearListener listener;
        private Context context;
        private String userId;

        public CacheSizeTask(Context context, String userId, ClearListener listener) {
            this.listener = listener;
            this.context = context;
            this.userId = userId;
        }

        @Override
        public void run() {
            // Stays null if getCacheSize throws, so onResult receives null for an error, for no
            // groups, and for nothing cached alike.
            String result = null;
            try {
                ClearManager manager = new ClearManager(context);
                result = manager.getCacheSize(context, userId);
            } catch (Exception e) {
                FileLogger.logError("ClearManager", "clear data error.", e);
            }
            // onResult is called on this worker thread, not on the thread that started the task.
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Callback for both tasks. CacheSizeTask calls only onResult and ClearTask calls only
     * onFinished, each exactly once per run.
     */
    public interface ClearListener {
        void onResult(String cacheSize);
        void onFinished();
    }
}
