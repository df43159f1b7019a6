/*
 * Loads up to three recent type-28 system messages for a user and group, then resets the status of
 * that group's other messages. loadLatestMessages runs raw SQL against the SysMsg table through
 * MainDbHelper, reading rows through readMessage. It builds a "msgId NOT IN" clause from the
 * loaded ids and passes it to MessageRecord.resetStatusForGroup. The reset therefore happens as
 * part of every load.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MainDbHelper;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 最近几条消息Loader
 */
public class RecentMessageLoader extends ListLoader {

    /** 用户Id */
    private String userId;

    /** 群组Id */
    private String groupId;

    /**
     * 构造最近消息Loader
     *
     * @param context 指定的上下文
     * @param userId 用户Id
     * @param groupId 群组Id
     */
    public RecentMessageLoader(Context context, String userId, String groupId) {
        super(context);
        this.userId = userId;
        this.groupId = groupId;
        setUpdateThrottle(500);
    }

    /**
     * 读入游标信息
     *
     * @param cursor 游标
     * @param r 要填充的
     */
    private void readMessage(Cursor cursor, ContentQueries.MessageRecord r) {
        // The indices follow the order of the SELECT list. fu, type and mt are assigned as fields
        // directly; the rest go through setters.
        r.fu = cursor.getString(0);
        r.type = cursor.getString(1);
        r.mt = cursor.getString(2);
        r.setContent(cursor.getString(3));
        r.setGNo(cursor.getString(4));
        r.setMsgId(cursor.getString(5));
    }

    /**
     * 加载最近几条消息
     *
     * @return 消息列表
     */
    public ArrayList<ContentQueries.MessageRecord> loadLatestMessages() {

        // The database is read directly through MainDbHelper rather than through the content
        // provider.
        final SQLiteDatabase db = MainDbHelper.getInstance(getContext().getApplicationContext()).getReadableDatabase();

        String[] selectionArgs = {userId, groupId};
        StringBuilder sql = new StringBuilder();
        // The inner subquery orders every SysMsg row by cTime, and GROUP BY mt then collapses them
        // to one row per mt value.
        sql.append("SELECT d.fu,d.type,d.mt,d.content,d.gNO, d.msgId FROM (SELECT t.* from ")
                .append("(SELECT * FROM SysMsg ORDER BY cTime ASC) t ")
                .append("GROUP BY mt) d ");
        // The WHERE clause filters the grouped rows, so the grouping spans the whole SysMsg table,
        // not only this user's and group's rows.
        sql.append("WHERE userId=? ")
                .append("AND gNO= ? ")
                .append("AND type = 28")
                .append(" AND status NOT IN('d','0')");
        // Keeps the three newest of the grouped rows.
        sql.append("  ORDER BY cTime DESC LIMIT 3");

        Cursor cursor = null;
        ArrayList<ContentQueries.MessageRecord> list = null;
        try {
            cursor = db.rawQuery(sql.toString(), selectionArgs);

            final int count = ContentQueries.countRows(cursor);

            // With no rows the method returns null, and no status reset is done.
            if (count <= 0)
                return null;

            list = new ArrayList<ContentQueries.MessageRecord>();

            while (cursor.moveToNext()) {
                ContentQueries.MessageRecord r = new ContentQueries.MessageRecord();
                list.add(r);
                readMessage(cursor, r);
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }

        if (Utility.isNotEmpty(list)) {
            // 重置本次未显示的其余消息的状态
            StringBuilder notWhere = new StringBuilder();
            notWhere.append(" AND msgId NOT IN (");
            for (ContentQueries.MessageRecord m : list) {
                // Ids are appended unquoted, each followed by a comma, and deleteCharAt then drops
                // the trailing comma. For example, ids 101 and 102 give " AND msgId NOT IN
                // (101,102)".
                notWhere.append(m.getMsgId()).append(",");
            }
            notWhere.deleteCharAt(notWhere.length() - 1);
            notWhere.append(")");
            // The extra clause keeps the listed messages out of the reset, so only the group's
            // other messages are affected.
            ContentQueries.MessageRecord.resetStatusForGroup(getContext(), userId, groupId, notWhere.toString());
        }
        return list;
    }

    @Override
    protected ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        // The observer watches the SmsMessage URI, while the query reads the SysMsg table
        // directly.
        getContext().getContentResolver().registerContentObserver(ProviderUris.SmsMessage.uri, true,
                observer);
        return observer;
    }

    @Override
    public Object loadInBackground() {
        return loadLatestMessages();
    }
}
