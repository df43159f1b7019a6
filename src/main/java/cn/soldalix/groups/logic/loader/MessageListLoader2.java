/*
 * Loads the live instant messages of one group for one user, oldest first, as Notice records. It
 * reloads them when anything under the live message URI changes. loadMessages queries by user id
 * and group number, skipping rows whose ls is 'd', and bindMessage copies each row's columns by
 * position. ListLoader caches the list and registers the observer from createObserver on the first
 * start.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import java.util.ArrayList;

public class MessageListLoader2 extends ListLoader {

    private Context context;
    private String userId;
    private String groupNo;

    /**
     * bindMessage reads these columns by index 0 to 6, so the order here must stay in step with
     * it.
     */
    private static final String[] projection = new String[] { "msgId",
            "ls",
            "fuId", "fun",
            "fua", "content",
            "rTime", };

    public MessageListLoader2(Context context, String userId, String groupNo) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.groupNo = groupNo;
        setUpdateThrottle(500);
    }

    /**
     * The setters run in a different order from the columns, but each one uses its own column's
     * index; for example, rTime is index 6 and is read as a long.
     */
    private void bindMessage(ContentQueries.Notice record, Cursor cursor) {
        record.setMsgId(cursor.getString(0));
        record.setLs(cursor.getInt(1));
        record.setFun(cursor.getString(3));
        record.setFuId(cursor.getString(2));
        record.setFua(cursor.getString(4));
        record.setRTime(cursor.getLong(6));
        record.setContent(cursor.getString(5));
    }

    public ArrayList<ContentQueries.Notice> loadMessages() {
        ArrayList<ContentQueries.Notice> list = null;

        ContentResolver resolver = context.getContentResolver();
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("userId=? AND ")
                .append("gno=? AND ").append("ls NOT IN ('d')");

        String[] selectionArgs = new String[] { userId, groupNo };
        String sortOrder = "rTime ASC ";
        Cursor cursor = null;
        try {
            cursor = resolver.query(ProviderUris.InstantMessage.liveUri, projection,
                    selectionBuilder.toString(), selectionArgs, sortOrder);
            // A null cursor leaves list null, which ListLoader treats as nothing cached, so it
            // loads again on the next start. A cursor with no rows gives an empty list.
            if (cursor != null) {
                list = new ArrayList<ContentQueries.Notice>();
                while (cursor.moveToNext()) {
                    ContentQueries.Notice rec = new ContentQueries.Notice();
                    list.add(rec);
                    bindMessage(rec, cursor);
                }
            }
        } finally {
            if (cursor != null) {
                ContentQueries.closeQuietly(cursor);
            }
        }
        return list;
    }

    @Override
    protected Loader<ArrayList<ContentQueries.Notice>>.ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        getContext().getContentResolver().registerContentObserver(
                ProviderUris.InstantMessage.liveUri, true, observer);
        return observer;
    }

    @Override
    public Object loadInBackground() {
        return loadMessages();
    }
}
