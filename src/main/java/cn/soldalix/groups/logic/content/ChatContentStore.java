/*
 * Reads the user's local data in two ways: per-user preferences through UserSettings, and
 * content-provider tables through the ContentResolver. The three static singletons hold no
 * instance fields, so sharing them across callers keeps no state. The query methods take the first
 * cursor row, copy its columns by position into a new entity and close the cursor in a finally
 * block, returning null when the cursor is null or empty. GroupEntity.query runs a second lookup
 * on the same uri to fill in the school name from the parent group's row.
 */
package cn.soldalix.groups.logic.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.UserSettings;

/**
 * The user's local state the home screen checks: per-user switches, the push registration
 * state and whether a logged-in account is stored on the device.
 */
public class ChatContentStore {

    /**
     * Created at class load and never replaced, since the fields are final.
     */
    public static final DisturbSetting disturbSetting = new DisturbSetting();
    public static final ChatState chatState = new ChatState();
    public static final LocalDataChecker localDataChecker = new LocalDataChecker();

    /**
     * A group's stored messages: tells the screens that watch a group's message table that one of
     * its messages changed, so they read it again.
     */
    public static class Messages {
        public static void notifyChanged(Context context, Uri uri, String groupNumber, String msgId, String userId) {
            // A null context or uri makes this a no-op; otherwise every observer registered for
            // uri is told, with none excluded because the observer argument is null.
            if (context != null && uri != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /** Per-user switches kept in the user's preferences ("1" on, "0" off). */
    public static class DisturbSetting {

        public boolean isEnabled(Context context, String userId, String key, String defaultValue) {
            String value = UserSettings.getUserPreferences(context, userId).getString(key, defaultValue);
            // Only the exact string "1" counts as on: a missing key falls back to defaultValue, so
            // passing "1" makes the switch default to on, while "0", null or any other stored
            // value reads as off.
            return "1".equals(value);
        }
    }

    /** The push registration of a user: null until the device was registered for them. */
    public static class ChatState {
        private static final String KEY = "push_state";

        public String getState(Context context, String userId) {
            // No default is given, so null is returned until some value has been stored under
            // push_state for this user.
            return UserSettings.getUserPreferences(context, userId).getString(KEY, null);
        }
    }

    /**
     * A chat (IM session) of the user as stored locally: the peer's id, name and avatar. The
     * contact-staff chat has the id "0".
     */
    public static class ChatGroupInfo {
        /**
         * Read by position, so this order must match getString(0), (1) and (2) in query.
         */
        private static final String[] COLUMNS = {"wuId", "wuName", "wuAvatar"};

        private String chatId;
        private String name;
        private String avatar;

        /** The user's chat with chatId, or null when there is none. */
        public static ChatGroupInfo query(Context context, String userId, String chatId) {
            Cursor cursor = null;
            try {
                // userId and chatId are bound as selection arguments, so both must match and
                // neither needs quoting.
                cursor = context.getContentResolver().query(ProviderUris.ImSession.uri, COLUMNS,
                        "userId=? AND wuId=?", new String[]{userId, chatId}, null);
                // Only the first row is used; no sort order is given, so when several rows match,
                // which one comes first is up to the provider.
                if (cursor != null && cursor.moveToFirst()) {
                    ChatGroupInfo info = new ChatGroupInfo();
                    info.chatId = cursor.getString(0);
                    info.name = cursor.getString(1);
                    info.avatar = cursor.getString(2);
                    return info;
                }
            } finally {
                // Runs on every path, including the return from inside the try, so the cursor is
                // never left open.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * The wuId column, which equals the chatId given to query because the selection matched on
         * it.
         */
        public String getChatId() {
            return chatId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /** Whether the device holds the data of a logged-in account (the auto-login account). */
    public static class LocalDataChecker {

        public boolean isReady(Context context) {
            return ContentQueries.LoginAccount.hasAutoLoginAccount(context);
        }
    }

    /** One entry of the home search and app lists: an app or a section of results. */
    public static class SearchResultItem implements com.chad.library.adapter.base.entity.MultiItemEntity {
        /** Row kind in the lists: 0 section title, others entries. */
        public int itemType;

        /**
         * A multi-type list adapter reads this to choose the row view; itemType is a public field
         * with no setter, so a new item is 0, which the field's comment calls a section title,
         * until it is assigned.
         */
        @Override
        public int getItemType() {
            return itemType;
        }
        /** An app entry (as opposed to a message type to publish). */
        private boolean app;
        /** Whether the app creates a message when opened. */
        private int createFlag;
        /** Opening state: only YES (1) opens the app. */
        private int state;
        /** The app's publish page. */
        private String publishUrl;
        private String appType;
        private String appName;
        private String name;
        private String title;
        private String sectionTitle;
        private String iconUrl;
        private String thumbnailUrl;
        private String url;
        private String source;

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSectionTitle() {
            return sectionTitle;
        }

        public void setSectionTitle(String sectionTitle) {
            this.sectionTitle = sectionTitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        /**
         * app, createFlag, state and publishUrl have only getters in this class; a newly
         * constructed item reports false, 0, 0 and null for them.
         */
        public boolean isApp() {
            return app;
        }

        public int getCreateFlag() {
            return createFlag;
        }

        public int getState() {
            return state;
        }

        public String getPublishUrl() {
            return publishUrl;
        }
    }

    /** One part of a message's content: its type ("2" an image) and its address. */
    public static class ContentItem {
        /**
         * Also read only through getters; both fields are null on a new item.
         */
        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * One group row of the user (id, number, name, type, logo, parent id), read from the group
     * table the caller names.
     */
    public static class GroupEntity {
        // Named with their table, so the "my groups" uri (groups joined with the user's relation
        // rows, which have their own userId, pId, name and type) reads the group's columns.
        private static final String[] PROJECTION = {"MGroup.gId", "MGroup.number", "MGroup.name", "MGroup.type",
                "MGroup.logo", "MGroup.pId", "MGroup.ex"};
        /** The group table (Group2) also holds the view type and the grade. */
        private static final String[] GROUP_PROJECTION = {"gId", "number", "name", "type", "logo", "pId", "ex", "vType", "year"};

        private String id;
        private String number;
        private String name;
        private String type;
        private String avatar;
        private String parentId;
        /** The group's extension JSON (column "ex"): the app id and resource meta id of an app group. */
        private String extension;
        /** The view the group is shown in (column vType) and its grade (column year). */
        private String fromViewId;
        private String gradeName;
        /** The name of the school (the parent group) as the user has it stored; null when unknown. */
        private String schoolName;

        /** The user's group with this number, or null when there is none. */
        public static GroupEntity query(Context context, Uri uri, String number, String userId) {
            // The projection is chosen by comparing uri with ProviderUris.Group2.uri: that uri
            // gets the nine unqualified columns including vType and year, and any other uri gets
            // the seven MGroup-qualified ones. The selection names MGroup columns in both cases.
            Cursor cursor = context.getContentResolver().query(uri,
                    uri.equals(ProviderUris.Group2.uri) ? GROUP_PROJECTION : PROJECTION,
                    "MGroup.number=? AND MGroup.userId=?", new String[]{number, userId}, null);
            try {
                // A null cursor and an empty result both give null; the finally below still closes
                // a non-null cursor.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                GroupEntity g = new GroupEntity();
                // Positions follow the projection order gId, number, name, type, logo, pId, ex,
                // which both projections share for their first seven columns.
                g.id = cursor.getString(0);
                g.number = cursor.getString(1);
                g.name = cursor.getString(2);
                g.type = cursor.getString(3);
                g.avatar = cursor.getString(4);
                g.parentId = cursor.getString(5);
                g.extension = cursor.getString(6);
                // Only the Group2 projection has more than 8 columns (it has 9), so fromViewId and
                // gradeName are read only for that uri; with the seven-column projection they stay
                // null.
                if (cursor.getColumnCount() > 8) {
                    g.fromViewId = cursor.getString(7);
                    g.gradeName = cursor.getString(8);
                }
                // Runs while the first cursor is still open; a null or empty parent id skips the
                // second query and leaves schoolName null.
                g.schoolName = queryName(context, uri, g.parentId, userId);
                return g;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /** The name of the user's group with this id, or null. */
        private static String queryName(Context context, Uri uri, String groupId, String userId) {
            if (groupId == null || groupId.length() == 0) {
                return null;
            }
            // Looks the parent up by gId instead of by number, in the same uri and for the same
            // user.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"MGroup.name"},
                    "MGroup.gId=? AND MGroup.userId=?", new String[]{groupId, userId}, null);
            try {
                // Takes the name from the first row only; null when the cursor is null or empty.
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /** The id of the group with this number, or null. */
        public static String getGroupId(Context context, String number) {
            // No userId is in the selection, so the number is matched across all users' rows in
            // Group2, and the first row returned gives the id.
            Cursor cursor = context.getContentResolver().query(ProviderUris.Group2.uri, new String[]{"gId"},
                    "number=?", new String[]{number}, null);
            try {
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * The school a group belongs to (its parent id), or the group's own id when it has no
         * parent; null when the user has no group with this id.
         */
        public static String queryGroupOrSchoolId(Context context, Uri uri, String userId, String groupId) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"gId", "pId"},
                    "gId=? AND userId=?", new String[]{groupId, userId}, null);
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                String parent = cursor.getString(1);
                // Example: a class row with pId "12" returns "12"; a row whose pId is null or
                // empty returns its own gId.
                return parent != null && parent.length() > 0 ? parent : cursor.getString(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /** A value of the extension JSON, or null. */
        private String getExtensionValue(String key) {
            // Null or empty extension text gives null without running the parser.
            if (extension == null || extension.length() == 0) {
                return null;
            }
            try {
                // Malformed text throws a JsonParseException, a RuntimeException that the catch
                // below turns into null; valid JSON that is not an object, such as an array, also
                // gives null.
                com.google.gson.JsonElement json = new com.google.gson.JsonParser().parse(extension);
                if (json.isJsonObject()) {
                    com.google.gson.JsonElement value = json.getAsJsonObject().get(key);
                    // get returns null for a missing key, and an explicit JSON null is skipped, so
                    // both give null rather than a string.
                    if (value != null && !value.isJsonNull()) {
                        // A number such as 7 comes back as "7"; a nested object throws, which
                        // again ends in null through the catch.
                        return value.getAsString();
                    }
                }
            } catch (RuntimeException e) {
                // not JSON: no value
            }
            return null;
        }

        /** The app id of an app group (extension "appId"), or null. */
        public String getAppId() {
            // The JSON is parsed again on every call; nothing is cached.
            return getExtensionValue("appId");
        }

        /** The resource meta id of the group's app (extension "resourceMetaId"), or null. */
        public String getResourceMetaId() {
            return getExtensionValue("resourceMetaId");
        }

        public String getId() {
            return id;
        }

        public String getGroupId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public String getGroupNumber() {
            return number;
        }

        /** The school the group belongs to: its parent group's id, null for a top-level group. */
        public String getSchoolId() {
            return parentId;
        }

        /**
         * Filled by the second lookup in query; null when the group has no parent id or the parent
         * row is not found for this user.
         */
        public String getSchoolName() {
            return schoolName;
        }

        public String getName() {
            return name;
        }

        /**
         * Null unless the entity was read through the Group2 uri, the only projection that
         * includes vType and year.
         */
        public String getFromViewId() {
            return fromViewId;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getGroupName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getGroupType() {
            return type;
        }

        public String getAvatar() {
            return avatar;
        }

        /**
         * Same field as getSchoolId.
         */
        public String getParentId() {
            return parentId;
        }
    }

    /**
     * The user's own member row in a group (the group-member table, as ContentQueries.GroupMember
     * reads it): name, avatar, role type, user type, relation record id, sex and birthday. The
     * static checks are ContentQueries.GroupMember's.
     */
    public static class GroupMemberEntity {
        /**
         * Read by position, so this order must match the indexes 0 to 7 in query.
         */
        private static final String[] PROJECTION = {"rId", "pId", "name", "avatar", "type", "userType", "birth", "sex"};

        private String relationId;
        private String personId;
        private String name;
        private String avatar;
        private String type;
        private String userType;
        private String birthday;
        private int sex;

        /** The live member row of parentId in the group, or null. */
        public static GroupMemberEntity query(Context context, String groupNumber, String parentId, String userId) {
            // Rows with status 'd' are excluded, and "lTime DESC LIMIT 1", passed as the sort
            // order, keeps only the row with the latest lTime when several live rows match.
            Cursor cursor = context.getContentResolver().query(ProviderUris.GroupRecord.uri, PROJECTION,
                    "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')",
                    new String[]{groupNumber, parentId, userId}, "lTime DESC LIMIT 1");
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                GroupMemberEntity m = new GroupMemberEntity();
                m.relationId = cursor.getString(0);
                m.personId = cursor.getString(1);
                m.name = cursor.getString(2);
                m.avatar = cursor.getString(3);
                m.type = cursor.getString(4);
                m.userType = cursor.getString(5);
                m.birthday = cursor.getString(6);
                // The only numeric column, read with getInt, unlike the strings before it.
                m.sex = cursor.getInt(7);
                return m;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public static boolean isAdmin(Context context, String groupNumber, String parentId, String userId) {
            return ContentQueries.GroupMember.isNormalType(context, groupNumber, parentId, userId);
        }

        public static boolean isManager(Context context, String groupNumber, String parentId, String userId) {
            return ContentQueries.GroupMember.isNormalType(context, groupNumber, parentId, userId);
        }

        /** The member's user type ("2" teacher, "3" parent ...), or null. */
        public static String queryUserType(Context context, String groupNumber, String parentId, String userId) {
            return ContentQueries.GroupMember.queryUserType(context, groupNumber, parentId, userId);
        }

        /** The id of the member's relation record (rId). */
        public String getRelationId() {
            return relationId;
        }

        /**
         * The pId column, which the selection matched against parentId, so it equals the parentId
         * given to query.
         */
        public String getPersonId() {
            return personId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        /** The member's role type in the group. */
        public String getType() {
            return type;
        }

        public String getUserType() {
            return userType;
        }

        /**
         * Returned as the stored text; no date parsing happens here.
         */
        public String getBirthday() {
            return birthday;
        }

        public int getSex() {
            return sex;
        }
    }
}
