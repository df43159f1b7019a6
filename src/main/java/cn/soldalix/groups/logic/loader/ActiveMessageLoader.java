/*
 * Loads the current user's "活动" messages for one group from the SmsMessage provider and turns them
 * into MessageRecord objects for a loader. The constructor fixes the day bounds once.
 * loadInBackground runs loadActiveMessages, which builds the selection, queries the provider and
 * copies each row through readMessage. An observer registered on the same URI lets provider
 * changes trigger a reload.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * "活动"Loader
 */
public class ActiveMessageLoader extends ListLoader {

    /** 活动信息字段 */
    private static final String[] projection = {
            "msgId",
            "title",
            "content",
            "ex",
            "gNO",
            "iAction",
            "sTime",
            "eTime"
    };

    /** 用户Id */
    private String userId;

    /** 群组Id */
    private String groupId;

    /**
     * These are the millisecond bounds of the day on which the loader was constructed. They are
     * never recomputed, so a loader that lives past midnight keeps filtering by the day it was
     * created.
     */
    private long dayStart;
    private long dayEnd;

    /**
     * 构造"活动"Loader
     *
     * @param context 指定的上下文
     * @param userId 用户Id
     * @param groupId 群组Id
     */
    public ActiveMessageLoader(Context context, String userId, String groupId) {
        super(context);
        this.userId = userId;
        this.groupId = groupId;
        // Asks for at least 500 ms between reloads, so a burst of provider changes does not cause
        // one query per change.
        setUpdateThrottle(500);
        Date date = new Date();
        dayStart = DateTimeUtil.startOfDay(date).getTime();
        dayEnd = DateTimeUtil.endOfDay(date).getTime();
    }

    /**
     * 读入游标信息
     *
     * @param cursor 游标
     * @param r 要填充的
     */
    private void readMessage(Cursor cursor, ContentQueries.MessageRecord r) {
        // The indices are positions in projection (msgId is 0, eTime is 7), so any change to the
        // projection order must be mirrored here.
        r.setMsgId(cursor.getString(0));
        r.setTitle(cursor.getString(1));
        r.setContent(cursor.getString(2));
        r.setEx(cursor.getString(3));
        r.setGNo(cursor.getString(4));
        r.setIAction(cursor.getString(5));
        r.setSTime(cursor.getLong(6));
        r.setETime(cursor.getLong(7));
    }

    /**
     * 得到"活动"列表
     *
     * @return "活动"列表
     */
    public ArrayList<ContentQueries.MessageRecord> loadActiveMessages() {
        ArrayList<ContentQueries.MessageRecord> messages = null;

        StringBuilder selection = new StringBuilder();
        selection.append("userId=? AND ");
        selection.append("gNO=? AND ");
        // The type 9000 and the exclusion of status 'd' are fixed in the SQL; only the user, the
        // group and the two day bounds are bound as arguments.
        selection.append("type= 9000 AND ");
        selection.append("status NOT IN('d') AND ");
        // Keeps only messages whose window covers the whole current day: sTime at or before
        // dayStart and eTime at or after dayEnd. A message that starts after midnight or ends
        // before the end-of-day bound is dropped, even if it is running now.
        selection.append("sTime<=? AND ");
        selection.append("eTime>=? ");
        String[] args = {
                userId, groupId, String.valueOf(dayStart), String.valueOf(dayEnd)
        };

        Cursor cursor = null;
        try {
            // 得到消息列表
            cursor = getContext().getContentResolver().query(ProviderUris.SmsMessage.uri, projection, selection.toString(),
                    args, "cTime DESC");
            // When there are no rows the method returns null, not an empty list, so callers must
            // handle null.
            int count = ContentQueries.countRows(cursor);

            // 判断游标的合法性
            if (count <= 0)
                return null;

            messages = new ArrayList<ContentQueries.MessageRecord>();

            // 读入消息
            while (cursor.moveToNext()) {
                ContentQueries.MessageRecord m = new ContentQueries.MessageRecord();
                messages.add(m);
                readMessage(cursor, m);
            }
        } finally {
            // Runs on every exit, including the early null return.
            ContentQueries.closeQuietly(cursor);
        }
        return messages;
    }

    @Override
    protected ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        // Passing true also delivers changes for URIs below SmsMessage.uri.
        getContext().getContentResolver().registerContentObserver(ProviderUris.SmsMessage.uri, true,
                observer);
        return observer;
    }

    @Override
    public Object loadInBackground() {
        return loadActiveMessages();
    }
}
