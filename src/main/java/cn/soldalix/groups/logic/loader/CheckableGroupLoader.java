/*
 * Loads the user's type-8 groups from the Group2 provider and marks each one as checked or not for
 * a selectable list. loadGroups first fetches the group numbers that ContentQueries.GroupMember
 * returns for the user. It then reads the matching group rows newest-first through readGroup, and
 * finally sets each CheckableGroup's flag by checking whether its number is in that list. An
 * observer on Group2 lets changes there trigger a reload.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import java.util.ArrayList;

/**
 * 可勾选的群组CheckableGroupLoader<br>
 */
public class CheckableGroupLoader extends ListLoader {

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

    /**
     * 构造CheckableGroupLoader
     *
     * @param context 指定的上下文
     * @param userId 用户Id
     */
    public CheckableGroupLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
        setUpdateThrottle(500);
    }

    /**
     * 读入游标信息
     *
     * @param cursor 游标
     * @param g 要填充的
     */
    private void readGroup(Cursor cursor, CheckableGroup g) {
        // The indices are positions in projection, so reordering projection means updating these
        // reads; note that column 5 feeds setPId and column 6 feeds setDesc.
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
     * 加载CheckableGroup
     *
     * @return CheckableGroup列表
     */
    public ArrayList<CheckableGroup> loadGroups() {
        // These numbers are fetched before the group query and decide which rows end up checked.
        ArrayList<String> temporaryGroup = ContentQueries.GroupMember.queryGroupNumbers(getContext(), userId);
        String selection = "userId=? AND type=? AND status NOT IN ('d')";
        // Only groups of type "8" whose status is not 'd' are loaded, ordered newest time first.
        String[] selectionArgs = new String[]{userId, "8"};
        String sOrder = "time DESC";
        ArrayList<CheckableGroup> groups = null;
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(
                    ProviderUris.Group2.uri,
                    projection,
                    selection,
                    selectionArgs,
                    sOrder);
            int count = ContentQueries.countRows(cursor);
            // When no rows are found the method returns null, and the checking step is never
            // reached.
            if (count <= 0) {
                return null;
            }
            groups = new ArrayList<CheckableGroup>();
            while (cursor.moveToNext()) {
                CheckableGroup m = new CheckableGroup();
                groups.add(m);
                readGroup(cursor, m);
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }

        // Flags are set only when both lists are non-empty; otherwise every group keeps the
        // default false. For example, with temporaryGroup ["1001"] and rows numbered 1001 and
        // 1002, the first row is checked and the second is not.
        if (temporaryGroup != null && !temporaryGroup.isEmpty()
                && groups != null && !groups.isEmpty()) {
            for (CheckableGroup group : groups) {
                // Matching uses List.contains, so a group's number must be equal to one of the
                // fetched strings exactly.
                if (temporaryGroup.contains(group.getNumber())) {
                    group.setChecked(true);
                } else {
                    group.setChecked(false);
                }
            }
        }
        return groups;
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

    /**
     * A group row plus a checked flag.
     */
    public static class CheckableGroup extends ContentQueries.GroupInfo2 {

        /** 勾选状态 */
        private boolean checked;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
