package cn.soldalix.groups.logic.loader;

import android.content.Context;

import cn.soldalix.groups.logic.UnreadCountManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * Loads the unread counts of one group (or of the groups given with {@link #setGroupIds}) for a
 * group's message screen. Groups with do-not-disturb on are left out. Loads again when the groups
 * or the unread rows change.
 */
public class ExtraDataLoader extends ResultLoader<UnreadCountManager.UnreadResult> {

    private final String userId;
    private ArrayList<String> groupIds;
    private ForceLoadContentObserver contentObserver;

    public ExtraDataLoader(Context context, String userId, String groupNumber) {
        super(context);
        this.userId = userId;
        groupIds = new ArrayList<String>();
        if (!StringUtils.isEmpty(groupNumber)) {
            groupIds.add(groupNumber);
        }
    }

    /** The group numbers to count; the next load uses them. */
    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }

    @Override
    public UnreadCountManager.UnreadResult loadInBackground() {
        Context context = getContext();
        ArrayList<String> disturbGnos = ContentQueries.MsgExtRecord.queryDisturbIds(context, userId);
        return UnreadCountManager.loadUnreadByGroupNumbers(context, userId, groupIds, null, disturbGnos);
    }

    /**
     * Drops the counts kept from the last load ({@code result}, or whatever is kept when null), so
     * that the next start loads them again instead of showing old ones.
     */
    @Override
    public void releaseResult(UnreadCountManager.UnreadResult result) {
        if (result == null || result == this.result) {
            this.result = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (contentObserver == null) {
            contentObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ProviderUris.Group2.uri, true, contentObserver);
            getContext().getContentResolver().registerContentObserver(ProviderUris.UserRelation.uri, true, contentObserver);
        }
        if (isLoadNeeded()) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }
}
