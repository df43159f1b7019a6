/*
 * Loads the user's groups of one requested category from the Group2 provider, newest first.
 * loadGroups translates the requested type into one or more stored type values. It then builds a
 * selection that binds userId followed by those values and reads each row into a GroupInfo2
 * through readGroup. setGroupType changes the category used by later loads, and an observer on
 * Group2 triggers reloads.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import java.util.ArrayList;

/**
 * 按群组类型加载群组的Loader<br>
 */
public class GroupLoader extends ListLoader {

    private static final String[] projection = {
            "gId",
            "number",
            "logo",
            "name",
            "time",
            "title",
            "type",
            "py",
    };

    /** 用户Id */
    private String userId;

    /** 查询的群组类型 */
    private String groupType;

    /**
     * 构造群组Loader
     *
     * @param userId 用户Id
     * @param groupType 查询的群组类型
     */
    public GroupLoader(Context context, String userId, String groupType) {
        // Unlike the other loaders, no update throttle is requested here.
        super(context);
        this.userId = userId;
        this.groupType = groupType;
    }

    /**
     * 读入游标信息
     *
     * @param cursor 游标
     * @param g 要填充的
     */
    private void readGroup(Cursor cursor, ContentQueries.GroupInfo2 g) {
        // The indices are positions in projection, so reordering projection means updating these
        // reads.
        g.setGroupId(cursor.getString(0));
        g.setNumber(cursor.getString(1));
        g.setLogo(cursor.getString(2));
        g.setName(cursor.getString(3));
        g.setPId(cursor.getString(5));
        g.setTime(cursor.getLong(4));
        g.setDesc(cursor.getString(6));
        g.setPy(cursor.getString(7));
    }

    /**
     * 按类型加载群组
     *
     * @return 群组列表
     */
    public ArrayList<ContentQueries.GroupInfo2> loadGroups() {

        String[] groupTypeParam;
        // Maps the requested type to stored type values: "11" becomes 12 and 14, "17" becomes 13
        // and "20" stays 20. Any other value, including null, leaves the array null, and the
        // method returns null without querying.
        if ("11".equals(groupType)) {
            groupTypeParam = new String[]{"12", "14"};
        } else if ("17".equals(groupType)) {
            groupTypeParam = new String[]{"13"};
        } else if ("20".equals(groupType)) {
            groupTypeParam = new String[]{"20"};
        } else {
            groupTypeParam = null;
        }
        ArrayList<ContentQueries.GroupInfo2> groups = null;

        if (groupTypeParam == null || groupTypeParam.length < 1) {
            return groups;
        }

        // The arguments are userId followed by each type; for "11" they are [userId, "12", "14"].
        String[] selectionArgs = new String[groupTypeParam.length + 1];
        selectionArgs[0] = userId;
        System.arraycopy(groupTypeParam, 0, selectionArgs, 1, groupTypeParam.length);

        StringBuilder builder = new StringBuilder();
        builder.append("userId=? AND ");
        builder.append("status NOT IN('d') AND ");
        // "type" is left open so that appendInClause can attach the membership test sized to
        // groupTypeParam.length; arguments after index 0 bind to it.
        builder.append("type");

        ContentQueries.appendInClause(groupTypeParam.length, builder);

        ContentResolver contentResolver = getContext().getContentResolver();
        // This query runs before the try block, so the finally block covers only counting and
        // reading.
        Cursor cursor = contentResolver.query(ProviderUris.Group2.uri, projection,
                builder.toString(), selectionArgs,
                "time DESC");

        try {
            int count = ContentQueries.countRows(cursor);
            // When no rows match the method returns null rather than an empty list.
            if (count <= 0)
                return null;

            groups = new ArrayList<ContentQueries.GroupInfo2>();
            while (cursor.moveToNext()) {
                ContentQueries.GroupInfo2 g = new ContentQueries.GroupInfo2();
                groups.add(g);
                readGroup(cursor, g);
            }

        } finally {
            ContentQueries.closeQuietly(cursor);
        }

        return groups;
    }

    /**
     * This takes effect only on the next load; it does not start one.
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    @Override
    protected ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        // Any change under Group2.uri, including descendant URIs, triggers a reload.
        getContext().getContentResolver().registerContentObserver(ProviderUris.Group2.uri, true,
                observer);
        return observer;
    }

    @Override
    public Object loadInBackground() {
        return loadGroups();
    }
}
