/*
 * Loads one user's groups from the group provider, skipping deleted ones and optionally filtering
 * by type and id, and returns them as a flat list of GroupInfo2 in display order. On the first
 * load, buildSelection turns the filter arrays into a selection string and arguments, which are
 * kept in fields. queryCursor then runs the query through the overridable projection, selection
 * and sort getters. loadGroups drops duplicate group ids, splits rows into pinned, status "g",
 * type "22" and ordinary buckets, and concatenates them so that pinned groups come first.
 * ListLoader caches the result, and createObserver makes it reload when Group2 content changes.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import java.util.ArrayList;
import java.util.Collections;

public class GroupListLoader extends ListLoader {
    protected final String userId;
    /**
     * These are the types to keep; a non-empty array adds an IN clause on MGroup.type. Only
     * buildSelection reads it, and buildSelection runs once per loader instance.
     */
    private String[] includeTypes;
    private String[] excludeTypes;
    private String[] excludeGroupIds;
    /**
     * Controls both the pinned bucket in loadGroups and the parent-first sort order in
     * getSortOrder.
     */
    private boolean groupByParent = true;

    /**
     * Built on the first loadGroups call and reused for every later reload.
     */
    protected String selection;
    protected String[] selectionArgs;

    /**
     * loadGroups reads these columns by index and maps indexes 0 to 11, so reordering any of the
     * first twelve entries breaks that mapping.
     */
    private String[] projection = new String[] { "MGroup.gId", "MGroup.number",
            "MGroup.name", "MGroup.type", "MGroup.count", "MGroup.logo",
            "MGroup.status", "MGroup.pId", "MGroup.oType",
            "MGroup.vType", "MGroup.isTop", "MGroup.nId",
            "MGroup.is_stu_new", "MGroup.is_withdraw", "MGroup.is_show_app", };

    /**
     * Set on the first loadGroups call so that buildSelection runs once; changes made through
     * setIncludeTypes after that do not alter this instance's query.
     */
    private boolean loaded;

    public GroupListLoader(Context context, String userId, String[] includeTypes,
            String[] excludeTypes) {
        super(context);
        this.userId = userId;
        this.includeTypes = includeTypes;
        this.excludeTypes = excludeTypes;
        // Reloads triggered by content changes are spaced at least 500 ms apart.
        setUpdateThrottle(500);
    }

    /**
     * Runs on the loader's background thread and never returns null; a null or empty cursor gives
     * an empty list. The result order is pinned groups, then type "22", then ordinary groups, then
     * groups with status "g", and each bucket keeps the cursor's sort order. For example, rows A
     * pinned, B status "g", C type "22" and D plain give [A, C, D, B].
     */
    public ArrayList<GroupInfo2> loadGroups() {
            if(!loaded){
            this.loaded = true;
            buildSelection();
        }

        Cursor cursor = null;
        ArrayList<GroupInfo2> list = null;
        // 存放置顶群组
        ArrayList<GroupInfo2> topGroups = null;
        try {
            // queryCursor goes through the getters, so a subclass that overrides any of them
            // changes this query.
            cursor = queryCursor();
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<GroupInfo2> ordinaryGroups = new ArrayList<GroupInfo2>();
                // 以下分组在循环中不会被填充，只参与合并
                ArrayList<GroupInfo2> conferenceClass = null;
                ArrayList<GroupInfo2> familyGroups = null;
                ArrayList<GroupInfo2> openClass = null;
                ArrayList<GroupInfo2> administrativeClass = null;
                ArrayList<GroupInfo2> managerGroups = null;
                ArrayList<GroupInfo2> teachGroups = null;
                ArrayList<GroupInfo2> communicationGroups = null;
                ArrayList<GroupInfo2> resultGroups = null;
                ArrayList<GroupInfo2> typeGroups = null;
                ArrayList<GroupInfo2> GroupClass = null;
                ArrayList<GroupInfo2> mergedGroups = null;
                ArrayList<GroupInfo2> extraGroups = null;
                ArrayList<GroupInfo2> specialGroups = null;
                ArrayList<GroupInfo2> scanGroups = null;

                // Holds every group id already seen, pinned or not, so a group returned in several
                // rows is added once, with the values from its first row.
                ArrayList<String> topGroupIds = new ArrayList<String>();

                while (cursor.moveToNext()) {
                        String gId = cursor.getString(0);
                        String status = cursor.getString(6);

                         if (topGroupIds.contains(gId)) {
                            continue;
                        }
                        topGroupIds.add(gId);

                    GroupInfo2 item = new GroupInfo2();
                    item.setGroupId(gId);
                    item.setNumber(cursor.getString(1));
                    item.setName(cursor.getString(2));
                    String type = cursor.getString(3);
                    item.setType(type);
                    item.setCount(cursor.getInt(4));
                    item.setLogo(cursor.getString(5));
                    item.setStatus(status);
                    item.setParentId(cursor.getString(7));
                    item.setOrgType(cursor.getString(8));
                    item.setViewType(cursor.getString(9));
                    int isTop = cursor.getInt(10);
                    item.setIsTop(isTop);
                    item.setNodeId(cursor.getString(11));

                    // The tests are ordered. A pinned group lands in topGroups even when its
                    // status is "g" or its type is "22". A status "g" group takes priority over
                    // type "22". With groupByParent false, nothing is pinned and such rows fall
                    // through to the later tests.
                    if (groupByParent && Constants.YesNoFlag.ENABLED.intValue() == isTop) {
                        // 置顶群组
                        if (topGroups == null) {
                            topGroups = new ArrayList<GroupInfo2>();
                        }
                        topGroups.add(item);
                    } else if ("g".equals(status)) {
                        if (specialGroups == null) {
                            specialGroups = new ArrayList<GroupInfo2>();
                        }
                        specialGroups.add(item);
                    } else if ("22".equals(type)) {
                        if (scanGroups == null) {
                            scanGroups = new ArrayList<GroupInfo2>();
                        }
                        scanGroups.add(item);
                    } else {
                        ordinaryGroups.add(item);
                    }
                }
                // While conferenceClass and the other intermediate lists are null, every step of
                // this chain takes the else branch. So ordinaryGroups is passed on unchanged and
                // ends up as mergedGroups. When one of these lists is non-empty, the groups
                // gathered so far are appended after its own entries.
                if (conferenceClass != null && !conferenceClass.isEmpty()) {
                    if (!ordinaryGroups.isEmpty()) {
                        conferenceClass.addAll(ordinaryGroups);
                    }
                } else {
                    conferenceClass = ordinaryGroups;
                }

                if (familyGroups != null && !familyGroups.isEmpty()) {
                    if (!conferenceClass.isEmpty()) {
                        familyGroups.addAll(conferenceClass);
                        conferenceClass.clear();
                    }
                } else {
                    familyGroups = conferenceClass;
                }

                if (openClass != null && !openClass.isEmpty()) {
                    if (!familyGroups.isEmpty()) {
                        openClass.addAll(familyGroups);
                        familyGroups.clear();
                    }
                } else {
                    openClass = familyGroups;
                }

                if (administrativeClass != null && !administrativeClass.isEmpty()) {
                    if (!openClass.isEmpty()) {
                        administrativeClass.addAll(openClass);
                        openClass.clear();
                    }
                } else {
                    administrativeClass = openClass;
                }
                if (managerGroups != null && !managerGroups.isEmpty()) {
                    if (!administrativeClass.isEmpty()) {
                        managerGroups.addAll(administrativeClass);
                    }
                } else {
                    managerGroups = administrativeClass;
                }

                if (teachGroups != null && !teachGroups.isEmpty()) {
                    if (!managerGroups.isEmpty()) {
                        teachGroups.addAll(managerGroups);
                        managerGroups.clear();
                    }
                } else {
                    teachGroups = managerGroups;
                }

                if (communicationGroups != null && !communicationGroups.isEmpty()) {
                    if (!teachGroups.isEmpty()) {
                        communicationGroups.addAll(teachGroups);
                        teachGroups.clear();
                    }
                } else {
                    communicationGroups = teachGroups;
                }

                if (resultGroups != null && !resultGroups.isEmpty()) {
                    if (!communicationGroups.isEmpty()) {
                        resultGroups.addAll(communicationGroups);
                        communicationGroups.clear();
                    }
                } else {
                    resultGroups = communicationGroups;
                }

                if (typeGroups != null && !typeGroups.isEmpty()) {
                    if (!resultGroups.isEmpty()) {
                        typeGroups.addAll(resultGroups);
                        resultGroups.clear();
                    }
                } else {
                    typeGroups = resultGroups;
                }

                if (GroupClass != null && !GroupClass.isEmpty()) {
                    if (!typeGroups.isEmpty()) {
                        GroupClass.addAll(typeGroups);
                        typeGroups.clear();
                    }
                } else {
                    GroupClass = typeGroups;
                }

                if (mergedGroups != null && !mergedGroups.isEmpty()) {
                    if (!GroupClass.isEmpty()) {
                        mergedGroups.addAll(GroupClass);
                        GroupClass.clear();
                    }
                } else {
                    mergedGroups = GroupClass;
                }

                // Here the bucket is appended after mergedGroups, unlike the chain above, so extra
                // and status "g" groups come after the ordinary groups. If mergedGroups is empty,
                // the bucket itself takes its place.
                if (extraGroups != null && !extraGroups.isEmpty()) {
                    if (!mergedGroups.isEmpty()) {
                        mergedGroups.addAll(extraGroups);
                        extraGroups.clear();
                    } else {
                        mergedGroups = extraGroups;
                    }
                }

                if (specialGroups != null && !specialGroups.isEmpty()) {
                    if (!mergedGroups.isEmpty()) {
                        mergedGroups.addAll(specialGroups);
                        specialGroups.clear();
                    } else {
                        mergedGroups = specialGroups;
                    }
                }

                // When scanGroups is non-empty, it receives mergedGroups at its end, which puts
                // type "22" groups ahead of ordinary and status "g" groups.
                if (scanGroups != null && !scanGroups.isEmpty()) {
                    if (!mergedGroups.isEmpty()) {
                        scanGroups.addAll(mergedGroups);
                    }
                } else {
                    scanGroups = mergedGroups;
                }

                // Pinned groups go first. If there are none, the scan list is used as it is, so
                // once any row was read, list refers to one of the buckets.
                if (topGroups != null && !topGroups.isEmpty()) {
                    if (!scanGroups.isEmpty()) {
                        topGroups.addAll(scanGroups);
                    }
                } else {
                    topGroups = scanGroups;
                }

                list = topGroups;

                topGroupIds.clear();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Covers a null cursor or a cursor with no rows.
        if (list == null) {
            list = new ArrayList<GroupInfo2>();
        }

        return list;
    }

    /**
     * Only affects the query if called before the first load, because buildSelection runs once and
     * its result is kept.
     */
    public void setIncludeTypes(String[] includeTypes) {
        this.includeTypes = includeTypes;
    }

    @Override
    protected Loader<ArrayList<GroupInfo2>>.ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        // Watches Group2.uri and its descendants. ListLoader calls this once on start and
        // unregisters the observer on reset.
        getContext().getContentResolver().registerContentObserver(ProviderUris.Group2.uri,
                true, observer);
        return observer;
    }

    /**
     * Placeholders and arguments must line up: each argument is added in the same order as its
     * clause is appended. For example, includeTypes {"1","2"} and excludeTypes {"5"} give the
     * arguments [userId, "1", "2", "5"] and a selection ending in "AND MGroup.type!=?". With no
     * filters, only the user clause and the non-deleted status clause are used.
     */
    protected void buildSelection() {
        if ((includeTypes != null && includeTypes.length > 0)
                || (excludeTypes != null && excludeTypes.length > 0)
                || (excludeGroupIds != null && excludeGroupIds.length > 0)) {

            StringBuilder sb = new StringBuilder();
            ArrayList<String> args = new ArrayList<String>();

            sb.append("MGroup.userId=? AND MGroup.status NOT IN ('d')");
            args.add(userId);

            if (includeTypes != null && includeTypes.length > 0) {
                sb.append(" AND ").append("MGroup.type");
                ContentQueries.appendInClause(includeTypes.length, sb);
                Collections.addAll(args, includeTypes);
            }

            if (excludeTypes != null && excludeTypes.length > 0) {
                sb.append(" AND ").append("MGroup.type");
                int N = excludeTypes.length;
                // A single exclusion uses != instead of a one-element NOT IN list.
                if (N == 1) {
                    sb.append("!=?");
                } else {
                    sb.append(" NOT IN");
                    ContentQueries.appendPlaceholders(N, sb);
                }
                Collections.addAll(args, excludeTypes);
            }

            if (excludeGroupIds != null && excludeGroupIds.length > 0) {
                sb.append(" AND ").append("MGroup.gId");
                int N = excludeGroupIds.length;
                if (N == 1) {
                    sb.append("!=?");
                } else {
                    sb.append(" NOT IN");
                    ContentQueries.appendPlaceholders(N, sb);
                }
                Collections.addAll(args, excludeGroupIds);
            }

            selection = sb.toString();
            selectionArgs = args.toArray(new String[args.size()]);
        } else {
            // This is the same base clause as above; this branch only skips the builder.
            selection = "MGroup.userId=? AND MGroup.status NOT IN ('d')";
            selectionArgs = new String[] { userId };
        }

    }

    protected String[] getProjection() {
        return projection;
    }

    protected String getSelection() {
        return selection;
    }

    protected String[] getSelectionArgs() {
        return selectionArgs;
    }

    /**
     * With groupByParent set, rows are sorted by parent id first, so groups under the same parent
     * are adjacent, and py is compared in lower case. loadGroups then regroups the rows into
     * buckets, keeping this order within each bucket.
     */
    protected String getSortOrder() {
        return groupByParent ? "MGroup.pId,MGroup.sort,LOWER(MGroup.py) ASC,MGroup.isTop DESC"
                : "MGroup.sort,LOWER(MGroup.py) ASC";
    }

    /**
     * Protected hook that subclasses can override to query another URI. If it returns null,
     * loadGroups yields an empty list.
     */
    protected Cursor queryCursor() {
        return getContext().getContentResolver().query(ProviderUris.Group2.myGroupUri, getProjection(),
                getSelection(), getSelectionArgs(), getSortOrder());
    }

    /**
     * Runs on the AsyncTaskLoader worker thread, and the result reaches deliverResult in
     * ListLoader.
     */
    @Override
    public Object loadInBackground() {
        return loadGroups();
    }

    /**
     * Mutable holder for one group row. loadGroups fills the fields from id through nodeId.
     * labels, children, sequence, flags and tag keep their defaults unless a caller sets them.
     */
    public static class GroupInfo2 {
        private ArrayList<String> labels;
        private String groupId;
        private String number;
        private String name;
        private int count;
        private String logo;
        private String status;
        public String tag;
        private String type;
        private String parentId;
        private int sequence;
        private String orgType;
        private ArrayList<GroupInfo2> children;
        private String viewType;
        private int flags;
        private int isTop;
        private String nodeId;

        public String getType() {
            return type;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setChildren(ArrayList<GroupInfo2> children) {
            this.children = children;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setLabels(ArrayList<String> labels) {
            this.labels = labels;
        }

        public String getNumber() {
            return number;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setIsTop(int isTop) {
            this.isTop = isTop;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLogo() {
            return logo;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getParentId() {
            return parentId;
        }

        public void setOrgType(String orgType) {
            this.orgType = orgType;
        }

        public ArrayList<GroupInfo2> getChildren() {
            return children;
        }

        public void setViewType(String viewType) {
            this.viewType = viewType;
        }

        public int getFlags() {
            return flags;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public ArrayList<String> getLabels() {
            return labels;
        }

        public int getSequence() {
            return sequence;
        }

        public String getOrgType() {
            return orgType;
        }

        public String getViewType() {
            return viewType;
        }

        public int getIsTop() {
            return isTop;
        }

        public String getNodeId() {
            return nodeId;
        }
    }

}
