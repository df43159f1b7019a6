package cn.soldalix.oem.loader;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ResultLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Counts the user's unread messages (Unread rows with st=0) per message type, for the message
 * types of the main screen's message tab; the result maps each type to its count.
 */
public class MessageLoader extends ResultLoader<HashMap<String, Integer>> {

    private final String userId;
    private ArrayList<String> tabIds;

    public MessageLoader(Context context, String userId, ArrayList<String> tabIds) {
        super(context);
        this.userId = userId;
        this.tabIds = tabIds;
    }

    public void setTabIds(ArrayList<String> tabIds) {
        this.tabIds = tabIds;
    }

    @Override
    public HashMap<String, Integer> loadInBackground() {
        HashMap<String, Integer> result = new HashMap<>();
        ArrayList<String> types = tabIds;
        if (userId == null || types == null || types.isEmpty()) {
            return result;
        }
        StringBuilder selection = new StringBuilder("st=? AND userId=? AND type IN (");
        String[] args = new String[types.size() + 2];
        args[0] = "0";
        args[1] = userId;
        for (int i = 0; i < types.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 2] = types.get(i);
        }
        selection.append(')');
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(
                    ProviderUris.UserRelation.gbUri.buildUpon().appendPath("type").build(),
                    new String[]{"COUNT(1) AS C_COUNT", "type"}, selection.toString(), args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.put(cursor.getString(1), cursor.getInt(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
