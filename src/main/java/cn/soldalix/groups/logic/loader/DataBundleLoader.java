package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.UnreadCountManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import java.util.ArrayList;

/**
 * Loads the unread counts of the user's groups. The groups are the numbers given with
 * {@link #setGroupIds}; without them, every group of the user that is not deleted, narrowed to the
 * group types given with {@link #setTypeIds} when there are any. Groups with do-not-disturb on are
 * left out of the counts. Subclasses choose how the counts are split ({@link #queryResult}). Loads
 * again when the groups or the unread rows change.
 */
public class DataBundleLoader extends ChangeTrackingLoader<UnreadCountManager.UnreadResult> {

    private final String userId;
    private ArrayList<String> groupIds;
    private String[] typeIds;
    private UnreadCountManager.UnreadResult result;
    private ForceLoadContentObserver observer;

    public DataBundleLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    /** The group numbers to count; null counts all of the user's groups. */
    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }

    /** The group types the user's groups are narrowed to; null or empty keeps all types. */
    public void setTypeIds(String[] typeIds) {
        this.typeIds = typeIds;
    }

    @Override
    public UnreadCountManager.UnreadResult loadInBackground() {
        Context context = getContext();
        ArrayList<String> numbers = groupIds != null ? groupIds : queryGroupNumbers(context);
        ArrayList<String> disturbGnos = ContentQueries.MsgExtRecord.queryDisturbIds(context, userId);
        return queryResult(context, userId, numbers, disturbGnos);
    }

    /** Counts the unread rows of the groups; here no message type is counted as a notice. */
    protected UnreadCountManager.UnreadResult queryResult(Context context, String userId,
                                                          ArrayList<String> groupIds,
                                                          ArrayList<String> disableMsgGnos) {
        return UnreadCountManager.loadUnreadByGroupNumbers(context, userId, groupIds, null, disableMsgGnos);
    }

    private ArrayList<String> queryGroupNumbers(Context context) {
        StringBuilder selection = new StringBuilder("userId=? AND status NOT IN('d')");
        String[] args;
        if (typeIds != null && typeIds.length > 0) {
            selection.append(" AND type");
            ContentQueries.appendInClause(typeIds.length, selection);
            args = new String[typeIds.length + 1];
            System.arraycopy(typeIds, 0, args, 1, typeIds.length);
        } else {
            args = new String[1];
        }
        args[0] = userId;
        Cursor cursor = context.getContentResolver().query(ProviderUris.Group2.uri,
                new String[]{"number"}, selection.toString(), args, null);
        return ContentQueries.readAllStrings(cursor);
    }

    @Override
    public void deliverResult(UnreadCountManager.UnreadResult data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ProviderUris.Group2.uri, true, observer);
            getContext().getContentResolver().registerContentObserver(ProviderUris.UserRelation.uri, true, observer);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        stopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        result = null;
    }
}
