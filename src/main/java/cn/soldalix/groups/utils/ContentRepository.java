/*
 * Keeps each group's app list as JSON in one private preferences file and opens those apps as
 * screens. saveApps and loadApps share buildCacheKey, so an entry is found only when user, group
 * number, group type and user type all match. updateHasApps removes the entry for groups without
 * apps. openItem hands an item either to the fragment's own app-click handler or to openApp.
 * openApp picks a publisher or web page intent, adds the parent id, records the app with the
 * session controller and starts the intent.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.comm.SessionController;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of a group as the app panels show them: kept per user, group, group type and user type
 * (JSON in the app's preferences), and opened the way the group screens open an app (publishing
 * its message type, or its page).
 */
public class ContentRepository {
    private static final String PREFS = "group_apps";
    /**
     * One instance for the process; the first caller's context only decides which application
     * context is kept.
     */
    private static ContentRepository instance;

    private final Context context;

    private ContentRepository(Context context) {
        // The application context, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ContentRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ContentRepository(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The key the app list of the user in the group is kept under. */
    public String buildCacheKey(Context context, String groupNumber, String userId, String groupType, String userType) {
        // Only the four ids are joined; the context is not read. For example, user u1, group 100,
        // group type 2 and user type 1 give apps_u1_100_2_1, and a null part becomes the text
        // null.
        return "apps_" + userId + "_" + groupNumber + "_" + groupType + "_" + userType;
    }

    /** The app list kept under the key; null when none is kept. */
    public List<ChatContentStore.SearchResultItem> getCachedApps(Context context, String userId, String key) {
        // Only key picks the entry; the context and user id arguments are not read.
        String json = prefs().getString(key, null);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, new TypeToken<ArrayList<ChatContentStore.SearchResultItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Keeps the app list of the current user in the group, for the client's group and user type. */
    public void saveApps(Context context, String groupNumber, List<?> apps) {
        // The key uses the client's current group and user type, so loadApps must see the same
        // types to find this list.
        String key = buildCacheKey(context, groupNumber, UserInfo.getInstance().getUserId(),
                ClientInfo.getGroupType(), ClientInfo.getUserType());
        ArrayList<ChatContentStore.SearchResultItem> items = new ArrayList<ChatContentStore.SearchResultItem>();
        if (apps != null) {
            for (Object o : apps) {
                // Elements of other types are dropped. A null or empty list is still stored as an
                // empty JSON array, which later reads back as an empty list rather than null.
                if (o instanceof ChatContentStore.SearchResultItem) {
                    items.add((ChatContentStore.SearchResultItem) o);
                }
            }
        }
        prefs().edit().putString(key, GsonUtil.getGson().toJson(items)).apply();
    }

    /** The kept apps of the user in the group the search runs in; empty when none is kept. */
    public List<ChatContentStore.SearchResultItem> loadApps(Context context, String groupNumber, String userId,
                                                            String groupName, SearchMessageFragment.SearchOptions options) {
        // Search options, when given, replace the client's group type in the key; groupName is not
        // used.
        String groupType = options != null ? options.getGroupType() : ClientInfo.getGroupType();
        List<ChatContentStore.SearchResultItem> apps = getCachedApps(context, userId,
                buildCacheKey(context, groupNumber, userId, groupType, ClientInfo.getUserType()));
        return apps != null ? apps : new ArrayList<ChatContentStore.SearchResultItem>();
    }

    /**
     * Notes whether the group has apps; a group without apps loses the app list kept for it, so
     * the panels show none.
     */
    public void updateHasApps(String groupType, String groupId, String groupNumber, String groupName, boolean hasApps) {
        String userId = UserInfo.getInstance().getUserId();
        SharedPreferences.Editor editor = prefs().edit();
        // The flag is keyed by user and group number only, unlike the list key.
        editor.putBoolean("has_apps_" + userId + "_" + groupNumber, hasApps);
        if (!hasApps) {
            // The removal uses the given group type, so it clears only the list saved under that
            // type. The flag and the removal are written in one apply.
            editor.remove(buildCacheKey(context, groupNumber, userId, groupType, ClientInfo.getUserType()));
        }
        editor.apply();
    }

    /**
     * Opens an item of a group's app list; items that are no app entries are not opened here. A
     * screen that opens the app entries of its own panel opens the item the same way.
     */
    public void openItem(Activity activity, Object item, String groupNumber, String groupType, String groupId,
                         String groupName, String userId, boolean visitor, String parentId, String source,
                         Fragment fragment) {
        // With a fragment that handles app clicks itself, the item is recorded and passed to it as
        // the last argument; the other arguments are null or -1.
        if (item instanceof ChatContentStore.SearchResultItem && fragment instanceof AppsEntryViewPager.OnAppClickListener) {
            SessionController.getInstance().recordApp(groupNumber, (ChatContentStore.SearchResultItem) item);
            ((AppsEntryViewPager.OnAppClickListener) fragment).onAppClick(null, null, null, -1, item);
        } else if (item instanceof ChatContentStore.SearchResultItem) {
            openApp(activity, (ChatContentStore.SearchResultItem) item, groupNumber, groupType, groupId, groupName,
                    userId, visitor, parentId, source, fragment);
        }
    }

    /**
     * Opens an app of the group: a message type opens its publisher; an app opens only when its
     * state is YES, then its publish page, its publisher (create flag YES) or its page. The app
     * goes to the front of the group's recent apps. The screen opened gets the parent id; the
     * visitor flag and the source are not passed on.
     */
    public void openApp(Context ctx, ChatContentStore.SearchResultItem item, String groupNumber, String groupType,
                        String groupId, String groupName, String userId, boolean visitor, String parentId,
                        String source, Fragment fragment) {
        // An item without an app type opens nothing.
        if (item == null || StringUtils.isEmpty(item.getAppType())) {
            return;
        }
        Intent intent = null;
        if (!item.isApp()) {
            intent = PublishMessage.buildIntentWithType(ctx, groupId, groupNumber, groupName, groupType, item.getAppType());
        } else {
            if (Constants.FindInterfaceFlags.YES.intValue() != item.getState()) {
                return;
            }
            if (!StringUtils.isEmpty(item.getPublishUrl())) {
                // The publish page opens with an empty title and the plain page with the app's
                // name. Both urls go through Utility.appendGroupIdToUrl with the group number.
                intent = ViewWebPage.createIntent(ctx, "", Utility.appendGroupIdToUrl(item.getPublishUrl(), groupNumber));
            } else if (item.getCreateFlag() == Constants.FindInterfaceFlags.YES.intValue()) {
                intent = PublishMessage.buildIntentWithType(ctx, groupId, groupNumber, groupName, groupType, item.getAppType());
            } else if (!StringUtils.isEmpty(item.getUrl())) {
                intent = ViewWebPage.createIntent(ctx, item.getName(), Utility.appendGroupIdToUrl(item.getUrl(), groupNumber));
            }
        }
        // An app with no publish url, no create flag and no url gets no intent, so it is neither
        // recorded nor opened.
        if (intent == null) {
            return;
        }
        intent.putExtra("parent_id", parentId);
        SessionController.getInstance().recordApp(groupNumber, item);
        // An attached fragment starts the screen; otherwise the context does.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            if (!(ctx instanceof Activity)) {
                // Starting an activity from a context that is not an activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        }
    }
}
