/*
 * Drives a group's home screen on top of the card message list. Views are set up in
 * onActivityCreated, and onLazyLoad runs at most once per instance, from whichever of
 * onActivityCreated or setUserVisibleHint first sees the fragment visible with its view in place.
 * Server replies arrive through handleResponse, which sends request ids 1081, 2828 and 1280 to the
 * app-message hook, the course adapter and the column adapter, and passes every other reply to the
 * parent list. The app-des adapter, the course adapter and the course manager are built on first
 * use and kept; refreshContent and refreshNotifyEntry touch only adapters that already exist.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.soldalix.architecture.comm.adapter.AppDesViewAdapter;
import cn.soldalix.architecture.comm.adapter.AppMatrixViewAdapter;
import cn.soldalix.architecture.comm.adapter.ColumnAdapter;
import cn.soldalix.architecture.comm.adapter.CourseAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * Base of a group's home screen: the group's message cards (CardMessageListFragment) under tabs
 * the subclass builds (initTabs, loadTabContent), plus the pieces the tabs share: the latest
 * message of each app (request 1081, onMessagesLoaded), the course catalog (request 2828) and
 * column list (request 1280) with their adapters, the notify entry with its unread count, and
 * the app bar following the list's scrolling (onAppBarStateChanged).
 */
public abstract class GroupBaseFragment extends CardMessageListFragment {

    /** Column category type of a group. */
    private static final String COLUMN_CATEGORY_TYPE = "138";

    /** Whether the app bar may collapse with the list; when not, it snaps back at rest. */
    protected boolean canCollapse;

    /**
     * Built on the first getAppDesAdapter call and null until then, which refreshContent checks
     * before notifying it.
     */
    private AppDesViewAdapter appDesAdapter;
    /**
     * Created by getCourseAdapter, which a 2828 reply also calls; refreshContent and
     * refreshNotifyEntry skip it while it is null.
     */
    private CourseAdapter courseAdapter;
    private CourseManager courseManager;
    /**
     * Last count given to updateNotifyCount, kept so that refreshNotifyEntry can apply it again to
     * the course adapter at any later time.
     */
    private int notifyCount;
    /**
     * Set just before onLazyLoad is called, so that onActivityCreated and setUserVisibleHint
     * together call it at most once.
     */
    private boolean lazyLoaded;

    /**
     * Must return a non-null adapter whenever a 1280 reply can arrive, because handleResponse
     * calls setNewData on the result without checking it.
     */
    public abstract ColumnAdapter getColumnAdapter();

    public abstract AppMatrixViewAdapter getMatrixAdapter();

    /** Adds the tabs for the group's type and the screen it was opened from. */
    protected abstract void initTabs(String groupType, String fromViewId);

    /** Shows the content of the tab with the tag. */
    protected abstract void loadTabContent(String tag);

    /** Called once, the first time the screen is shown to the user. */
    protected abstract void onLazyLoad();

    /** Lays the screen under a translucent status bar; returns whether it did. */
    protected boolean applyTranslucentStatus(View view, int margin) {
        // The default changes nothing and reports false; onViewCreated calls this only on KitKat
        // and later, passing the status bar height.
        return false;
    }

    /** Sets up the message list once the views exist. */
    protected void setupViews() {
        // The default goes straight to onListShown, so a subclass that overrides this method
        // decides whether that step still happens.
        onListShown();
    }

    /** Called when the message list is first shown. */
    protected void onListShown() {
        refreshEmptyState();
    }

    /** The list's scroll state changed (0 at rest); the subclass moves its app bar. */
    protected void onAppBarStateChanged(int type, boolean validate) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Translucent status is only attempted from KitKat (API 19) up; below that,
        // applyTranslucentStatus is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looks up the platform's status bar height resource by name; when it is missing the
            // id is 0 and a margin of 0 is passed, because getDimensionPixelSize would throw on id
            // 0.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            applyTranslucentStatus(view, id > 0 ? getResources().getDimensionPixelSize(id) : 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are set up before the lazy load, so onLazyLoad can rely on them.
        setupViews();
        // Covers a fragment that is already visible when it is created: a setUserVisibleHint call
        // that came earlier was ignored because there was no view yet.
        if (getUserVisibleHint() && !lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility change reported before the fragment is attached or has a view is ignored
        // here; onActivityCreated picks it up later through getUserVisibleHint.
        if (isVisibleToUser && !lazyLoaded && isAdded() && getView() != null) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Each scroll state is passed on after the parent list has handled it, always with
        // validate set to true.
        onAppBarStateChanged(scrollState, true);
    }

    /** A group's cards are its message table's; its content URI, the group table, serves its other tabs. */
    @Override
    protected Uri getMessageListUri() {
        return MessageManager.getMessagesUri(getGroupNumber());
    }

    /** The tag of a tab: its id, and the group it shows when one is given. */
    protected String buildTabTag(ViewGroup tabView, int id, String extra) {
        // Example: id 3 with extra "g7" gives "3_g7"; id 3 with an empty extra gives "3".
        return StringUtils.isEmpty(extra) ? String.valueOf(id) : id + "_" + extra;
    }

    protected AppDesViewAdapter getAppDesAdapter() {
        // Created once, with the current activity, on the first call, and reused after that.
        if (appDesAdapter == null) {
            appDesAdapter = new AppDesViewAdapter(getActivity(), null);
        }
        return appDesAdapter;
    }

    protected CourseAdapter getCourseAdapter() {
        if (courseAdapter == null) {
            // Created once, on the first call, with the course item layout.
            courseAdapter = new CourseAdapter(R.layout.college_course_item);
        }
        return courseAdapter;
    }

    protected CourseManager getCourseManager() {
        if (courseManager == null) {
            // Built with the application context, not the activity, so the long-lived manager does
            // not hold the activity.
            courseManager = new CourseManager(getActivity().getApplicationContext());
        }
        // initHandler runs on every call, whether or not the manager was just built.
        initHandler();
        return courseManager;
    }

    /** Requests the group's columns; they come back to the column adapter. */
    protected void loadCategoryInfo(String userId, String groupNumber) {
        // The handler is set up before the request goes out; the reply comes back through
        // handleResponse as request 1280, with page 0 and the fixed column category type.
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext()).requestCategoryListWithGroup(userId, 0,
                COLUMN_CATEGORY_TYPE, groupNumber, new WeakRefResponseListener(this));
    }

    /**
     * Puts on each app record the newest message of the app's type: its text as the record's
     * description and its time as the record's time.
     */
    protected void fillMessageDetails(List<GroupAppRecord> records, List<Message> messages) {
        // Nothing changes when either list is null; an empty list leaves every record as it was.
        if (records == null || messages == null) {
            return;
        }
        // Each record takes the first message, in list order, whose type equals the record's name,
        // so the order of the list decides which message wins. Records with no match keep their
        // old description and time.
        for (GroupAppRecord record : records) {
            for (Message message : messages) {
                if (StringUtils.nullSafeEquals(record.getName(), message.getType())) {
                    record.des = message.getContent();
                    // parseDes is reset whenever des is replaced, so it is never left paired with
                    // an earlier description.
                    record.parseDes = null;
                    record.createTime = message.getCreateTime();
                    break;
                }
            }
        }
    }

    /** The latest messages of the group's apps arrived (request 1081). */
    protected void onMessagesLoaded(MessageListResp response) {
    }

    /** Redraws the tab content after its data changed. */
    protected void refreshContent() {
        // Adapters that have not been created yet are skipped, so calling this before any data has
        // arrived does nothing.
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
        if (appDesAdapter != null) {
            appDesAdapter.notifyDataSetChanged();
        }
    }

    /** Whether the user has a role that sees every course of the group. */
    protected boolean isSpecialRole() {
        // Returns the admin flag inherited from the parent list; a subclass can widen the rule.
        return admin;
    }

    /** Whether the group is flagged to show the notify entry to everyone. */
    protected boolean hasSpecialFlag() {
        // Defaults to false, so only a subclass can turn the flag on.
        return false;
    }

    protected void updateNotifyCount(int count) {
        // The count is stored even while the course adapter does not exist; it is applied once
        // refreshNotifyEntry runs with an adapter.
        notifyCount = count;
        refreshNotifyEntry();
    }

    protected void refreshNotifyEntry() {
        if (courseAdapter != null) {
            // Only the course adapter carries the notify entry, so the count goes nowhere else.
            courseAdapter.updateNotifyCount(getActivity(), notifyCount);
        }
    }

    /** The title bar's add button: opens publishing in this group. */
    protected void onFloatingLayerClick() {
        // Passes the group id, number, name and type inherited from the parent list to the publish
        // screen.
        startActivity(cn.soldalix.groups.ui.PublishMessage.buildIntent(getActivity(), groupId, groupNumber, groupName,
                groupType));
    }

    /** Makes sure the tabs' recycler content is available; the subclass inflates it. */
    protected void ensureRecyclerView() {
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because the activity and
        // adapters may no longer be usable.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        Object data = response.getData();
        // Each branch checks both the request id and the type of the data; a reply with a known id
        // but unexpected data falls through to the parent.
        if (requestId == 1081 && data instanceof MessageListResp) {
            MessageListResp resp = (MessageListResp) data;
            // Only code 1 counts as success. For these three requests any other code is dropped
            // here and never reaches the parent.
            if (resp.getCode() == 1) {
                onMessagesLoaded(resp);
            }
        } else if (requestId == 2828 && data instanceof CategoryResp) {
            CategoryResp resp = (CategoryResp) data;
            if (resp.getCode() == 1) {
                // getCourseAdapter creates the adapter if no tab has asked for it yet, so the
                // catalog still lands somewhere to be shown later.
                getCourseAdapter().setData(resp.getCategorys());
                refreshContent();
            }
        } else if (requestId == 1280 && data instanceof CategoryResp) {
            CategoryResp resp = (CategoryResp) data;
            if (resp.getCode() == 1) {
                // Column data only replaces the column adapter's contents; refreshContent is not
                // called for it.
                getColumnAdapter().setNewData(resp.getCategorys());
            }
        } else {
            // Any other request id goes to the parent list's own handling.
            super.handleResponse(response);
        }
    }
}
