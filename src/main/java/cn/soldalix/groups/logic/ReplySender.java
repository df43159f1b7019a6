package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ContentQueries;

/**
 * Sends replies that were first stored locally: the reply row is queued on the app's sending
 * queue ({@link SendMessageProcess}), which uploads its attachments and then posts it.
 */
public class ReplySender {

    private static volatile ReplySender instance;

    private final Context context;

    private ReplySender(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ReplySender getInstance(Context context) {
        if (instance == null) {
            synchronized (ReplySender.class) {
                if (instance == null) {
                    instance = new ReplySender(context);
                }
            }
        }
        return instance;
    }

    /**
     * Queues the local reply {@code replyId} (its row id in the group's reply table) for sending.
     * The sending queue looks replies up by their reply id ("rId"), so that is what is queued.
     */
    public void send(long replyId, String groupNumber, String userId) {
        String rId = null;
        Cursor cursor = ContentQueries.queryRows(context, MessageManager.getReplyUri(groupNumber),
                new String[]{"rId"}, "_id=?", new String[]{String.valueOf(replyId)});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rId = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (rId != null) {
            SendMessageProcess.getInstance(context).queueReply(rId, groupNumber, userId);
        }
    }
}
