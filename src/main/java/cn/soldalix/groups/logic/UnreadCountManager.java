package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ContentQueries.MessageState;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Unread counts per group number, from the provider's Unread rows (st=0) grouped by group number
 * and type: counts of the given notice types, of all other types, and their totals.
 */
public class UnreadCountManager {

    /** Unread counts keyed by group number. */
    public static class UnreadResult {
        private final HashMap<String, Integer> notifyCounts = new HashMap<String, Integer>();
        private final HashMap<String, Integer> otherCounts = new HashMap<String, Integer>();
        private final HashMap<String, Integer> totalCounts = new HashMap<String, Integer>();

        public HashMap<String, Integer> getNotifyCounts() {
            return notifyCounts;
        }

        public HashMap<String, Integer> getOtherCounts() {
            return otherCounts;
        }

        public HashMap<String, Integer> getTotalCounts() {
            return totalCounts;
        }

        private static void add(HashMap<String, Integer> map, String key, int n) {
            Integer old = map.get(key);
            map.put(key, old == null ? n : old + n);
        }
    }

    /**
     * Counts the user's unread rows of the given groups. Rows of notifyTypes go to the notify
     * counts, the rest to the other counts; groups in disabledGnos (messages switched off) are
     * left out.
     */
    public static UnreadResult loadUnreadByGroupNumbers(Context context, String userId, ArrayList<String> groupNumbers,
                                                        String[] notifyTypes, ArrayList<String> disabledGnos) {
        UnreadResult result = new UnreadResult();
        if (userId == null || groupNumbers == null || groupNumbers.isEmpty()) {
            return result;
        }
        StringBuilder selection = new StringBuilder("st=? AND userId=? AND gno IN (");
        String[] args = new String[groupNumbers.size() + 2];
        args[0] = "0";
        args[1] = userId;
        for (int i = 0; i < groupNumbers.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 2] = groupNumbers.get(i);
        }
        selection.append(')');
        List<String> notify = notifyTypes == null ? new ArrayList<String>() : Arrays.asList(notifyTypes);
        Cursor cursor = context.getContentResolver().query(ProviderUris.UserRelation.groupByGnoAndTypeUri,
                new String[]{"COUNT(1) AS C_COUNT", "gno", "type"}, selection.toString(), args, null);
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                String gno = cursor.getString(1);
                if (disabledGnos != null && disabledGnos.contains(gno)) {
                    continue;
                }
                UnreadResult.add(notify.contains(cursor.getString(2)) ? result.notifyCounts : result.otherCounts, gno, count);
                UnreadResult.add(result.totalCounts, gno, count);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Adds the operation that stores a newly received message as unread (st=0) for the user.
     * state is the row to fill (reused between messages); values is cleared and reused.
     */
    public static void addMessageInsertOp(Context context, Message message, MessageState state,
                                          ArrayList<ContentProviderOperation> operations, String userId,
                                          ContentValues values) {
        if (message == null || message.getMsgId() == null) {
            return;
        }
        state.setUserId(userId);
        state.setMsgId(String.valueOf(message.getMsgId()));
        state.setType(message.getType());
        state.setGno(message.getGroupNumber());
        state.setState(0);
        values.clear();
        state.fillValues(values);
        operations.add(ContentProviderOperation.newInsert(ProviderUris.UserRelation.uri)
                .withValues(values).build());
    }

    /** Adds the operation that removes the unread rows of a deleted message. */
    public static void addMessageDeleteOp(Context context, Message message,
                                          ArrayList<ContentProviderOperation> operations, String userId) {
        if (message == null || message.getMsgId() == null) {
            return;
        }
        operations.add(ContentProviderOperation.newDelete(ProviderUris.UserRelation.uri)
                .withSelection("msgId=? AND userId=?", new String[]{String.valueOf(message.getMsgId()), userId})
                .build());
    }
}
