package cn.soldalix.groups.logic.home;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ResultLoader;

/**
 * Loads the user's groups (Group2 rows of the user whose status is not 'd') for the home screen;
 * each group is a map from column name to value.
 */
public class GroupListLoader extends ResultLoader<ArrayList<HashMap<String, String>>> {

    private final String userId;

    public GroupListLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public ArrayList<HashMap<String, String>> loadInBackground() {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        if (userId == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(ProviderUris.Group2.uri, null,
                    "userId=? AND status NOT IN ('d')", new String[]{userId}, null);
            if (cursor != null) {
                String[] columns = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < columns.length; i++) {
                        row.put(columns[i], cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : cursor.getString(i));
                    }
                    result.add(row);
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
