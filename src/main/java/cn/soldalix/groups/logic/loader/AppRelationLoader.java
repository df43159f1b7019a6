/*
 * Loads the apps linked to one group for one user as GroupAppRecord objects on a background
 * thread. It reloads them when the group-app relation table or the app table changes. queryApps
 * builds a selection from the group, the user and an optional app type, and queries the relation
 * provider sorted by the relation's sort column. It then maps each row by column position into a
 * record. ListLoader caches the returned list and calls createObserver once on start, which
 * registers the two content observers.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 群组应用加载类
 *
 */
public class AppRelationLoader extends ListLoader {

    /**
     * Column order is fixed: queryApps reads the values by index 0 to 10, so inserting or
     * reordering an entry here shifts every getter below.
     */
    private static String[] projection = new String[]{
            "GroupAppRelation.type",
            "App.name",
            "GroupAppRelation.name",
            "GroupAppRelation.dm",
            "App.logo",
            "App.npIc",
            "App.mnIc",
            "App.mpIc",
            "App.url",
            "GroupAppRelation.hc",
            "GroupAppRelation.aId",
    };

    private Context context;
    private String groupId;
    private String userId;
    private String appType;

    public AppRelationLoader(Context context, String groupId,String appType, String userId) {
        super(context);
        this.context = context;
        this.groupId = groupId;
        this.userId = userId;
        this.appType = appType;
        // When observed content changes in bursts, reloads are spaced at least 200 ms apart.
        setUpdateThrottle(200);
    }

    public ArrayList<ContentQueries.GroupAppRecord> queryApps() {
        ArrayList<ContentQueries.GroupAppRecord> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = "";
            String[] selectionArgs;
            if(!StringUtils.isEmpty(appType)){
                // NOT LIKE on a NULL hc yields NULL rather than true in SQL, so the explicit OR hc
                // IS NULL keeps rows that have no hc value. Rows whose hc contains client, android
                // or all are dropped. appType is bound to the dm column here.
                selection = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
                selectionArgs = new
                        String[]{groupId,appType, userId};
            } else {
                // This is the same filter without the dm restriction, used when appType is null or
                // empty, so apps of every display mode are returned.
                selection = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
                selectionArgs = new
                        String[]{groupId, userId};
            }
            cursor = context.getContentResolver().query(ProviderUris.GroupAppRel.appUri, projection, selection, selectionArgs, "GroupAppRelation.sort ASC");
            if (ContentQueries.countRows(cursor) > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ContentQueries.GroupAppRecord item = new ContentQueries.GroupAppRecord();
                    list.add(item);
                    item.setType(cursor.getString(0));
                    String name = cursor.getString(1);
                    // If the app name is empty, the relation's own name is used instead; for
                    // example, a null App.name with a relation name of "Homework" gives
                    // "Homework".
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(2);
                    }
                    item.setName(name);
                    item.setDisplayMode(cursor.getInt(3));
                    item.setNewIconNormal(cursor.getString(4));
                    item.setNewIconPressed(cursor.getString(5));
                    item.setMsgIconNormal(cursor.getString(6));
                    item.setMsgIconPressed(cursor.getString(7));
                    item.setUrl(cursor.getString(8));
                    item.setHideClient(cursor.getString(9));
                    item.setRelationId(cursor.getString(10));
                }
            }
        } finally {
            // The cursor is closed even if a getter throws. The method always returns a list,
            // which is empty when nothing matched.
            ContentQueries.closeQuietly(cursor);
        }
        return list;
    }

    @Override
    protected Loader<ArrayList<ContentQueries.GroupAppRecord>>.ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        ContentResolver contentResolver = getContext().getContentResolver();
        // Both tables are observed with descendants because the projection reads columns from
        // each, so a change to either one can alter the result.
        contentResolver.registerContentObserver(ProviderUris.GroupAppRel.uri, true, observer);
        contentResolver.registerContentObserver(ProviderUris.App.uri, true, observer);
        return observer;
    }

    @Override
    public Object loadInBackground() {
        return queryApps();
    }
}
