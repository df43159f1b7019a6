package cn.soldalix.groups.logic.home;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ResultLoader;

/**
 * Loads the tab configuration of the main screen: the message types (app types) the user has
 * stored in the App table, in the apps' sort order. The main screen hands them to the unread
 * counter of its message tab.
 */
public class TabConfigLoader extends ResultLoader<ArrayList<String>> {

    private final String userId;

    public TabConfigLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public ArrayList<String> loadInBackground() {
        ArrayList<String> result = new ArrayList<>();
        if (userId == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(ProviderUris.App.uri, new String[]{"type"},
                    "userId=?", new String[]{userId}, "sort ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(0);
                    if (type != null && !result.contains(type)) {
                        result.add(type);
                    }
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
