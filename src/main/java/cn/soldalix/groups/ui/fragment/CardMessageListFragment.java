/*
 * Shows a group's stored messages as cards through a MessageListLoader3 loader, with the group
 * taken from the arguments or from switchGroup. onViewCreated finds the list and then attaches
 * headers, footer and adapter. onActivityCreated starts the loader only once a group number is
 * known. Reloads go through reloadCachedMessages, which resets pageIndex, canLoadMore and
 * isLoading before restarting the loader, and scheduleRefresh spaces reloads out by updateThrottle
 * on the main handler. Scrolling to the end asks for an older page, and each finished load
 * replaces the cards and updates the footer and empty view. Many protected hooks with plain
 * defaults let subclasses change the title bar, rows, loader inputs and tap handling.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.InputBarView;
import cn.soldalix.groups.utils.RefreshHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the card message lists (a group's or a search's messages as cards): the stored
 * messages of the group ("school_id"/"group_id"/"group_number" arguments) come through
 * MessageListLoader3 into a list of cards (title and text), oldest pages loaded as the list
 * reaches its end; a tap opens the message (handleItemClick). Subclasses choose the loader, the
 * query options, the header and the footer through the hooks below.
 */
@FragmentName("CardMessageListFragment")
public class CardMessageListFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks<Object>,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectListener,
        MessageQueries.MessageItemProvider, MessageQueries.ReplyProvider, MessageQueries.GroupItemProvider,
        cn.soldalix.groups.ui.view.AtMentionSpans.AtClickableSpan.AtClickListener {

    /** what of the refresh message RefreshCallback handles. */
    protected static final int MSG_REFRESH = 1;

    /**
     * Each of these is set from the arguments in onCreate and can be replaced as a group by
     * switchGroup.
     */
    protected String schoolId;
    protected String groupId;
    protected String classId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected boolean admin;
    protected boolean readOnly;
    /**
     * Starts true, becomes false once a load returns no messages, and is set true again by
     * resetQueryState.
     */
    protected boolean canLoadMore = true;
    /**
     * Guards against a second page load while one is still running; cleared in onLoadFinished and
     * resetQueryState.
     */
    protected boolean isLoading;
    protected boolean headerShown;
    /**
     * Counts the pages asked for since the last reset: loadMore raises it by one, and
     * resetQueryState sets it back to 0.
     */
    protected int pageIndex;
    /**
     * When non-null, passed to the loader as its types in onCreateLoader.
     */
    protected String[] pendingIds;
    protected ArrayList<ContentQueries.GroupAppRecord> apps;

    protected View headerView;
    protected View footerView;
    /** The pull-to-refresh list of the layout, when it has one (R.id.refresh_list). */
    protected MGSwipeRefreshListView refreshListView;
    /** The publish footer of the layout, when it has one (R.id.publish_footer). */
    protected PublishMessageFooter publishFooter;
    protected ImageView avatarImage;
    protected CardAdapter adapter;
    /** How the cards are shown (admin view, comments hidden, evaluation mode); made in setupAdapter. */
    protected DisplayParameters parameterEntity;
    protected RefreshHelper refreshHelper;
    /**
     * Created with the fragment on the main thread, so the throttled reloads posted to it also run
     * there; onDestroyView drops whatever is still queued.
     */
    protected final Handler handler = new Handler();

    private ListView listView;
    private TextView emptyView;
    private ImageView shareIcon;
    /**
     * Defaults to 0, which makes every scheduleRefresh reload at once.
     */
    private long updateThrottle;
    /**
     * Starts at 0, so the first scheduleRefresh always reloads at once for any usual throttle.
     */
    private long lastUpdate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("school_id");
            groupId = args.getString("group_id");
            classId = args.getString("class_id");
            // The group number falls back to the group id when the argument is missing or null.
            groupNumber = args.getString("group_number", groupId);
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
        }
    }

    protected int getLayoutId() {
        return R.layout.card_message_list;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no title bar the bar view is only hidden, so the layout stays the same for both
        // kinds of screen.
        if (isNoTitleBar()) {
            View bar = view.findViewById(R.id.title_bar);
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
        } else {
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(groupName));
            UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
            // Passes a height of 0, and the base applyTitleColor does nothing.
            applyTitleColor(view.findViewById(R.id.title_bar), 0);
        }
        shareIcon = (ImageView) view.findViewById(R.id.share);
        if (shareIcon != null) {
            setupShareEntry(shareIcon);
        }
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        publishFooter = (PublishMessageFooter) view.findViewById(R.id.publish_footer);
        if (publishFooter != null) {
            publishFooter.setDisplayListener(new PublishMessageFooter.VisibilityListener() {
                @Override
                public void onVisibilityChanged(int newVisibility) {
                    CardMessageListFragment.this.onVisibilityChanged(newVisibility);
                }
            });
        }
        // May be null, since not every layout has a pull-to-refresh list.
        refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.refresh_list);
        // Must run before setupAdapter, which adds headers and the adapter to listView.
        ensureListView();
        setupAdapter();
        showNotifyDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A screen that shows no group yet (Main before selectGroup) loads once switchGroup names one.
        if (!StringUtils.isEmpty(groupNumber)) {
            getLoaderManager().initLoader(getLoaderId(), null, this);
        }
    }

    /** Finds the list in the layout and listens to its scrolling and taps. */
    protected void ensureListView() {
        // Does nothing once the list is found. onDestroyView clears listView, so a view that is
        // made again is looked up afresh.
        if (listView == null && getView() != null) {
            listView = (ListView) getView().findViewById(R.id.list);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public MGSwipeRefreshListView getRefreshList() {
        return refreshListView;
    }

    /** Sets up the card adapter; subclasses call super and then add headers. */
    protected void setupAdapter() {
        // The adapter and display parameters outlive the view, so a new view shows the same items.
        // The header, footer and setAdapter below are applied to each new ListView.
        if (adapter == null) {
            adapter = new CardAdapter();
        }
        if (parameterEntity == null) {
            parameterEntity = new DisplayParameters();
            // admin is copied when the parameters are created; switchGroup changes only the
            // fragment's field afterwards.
            parameterEntity.setAdmin(admin);
        }
        // Headers and the footer are added before setAdapter so the ListView wraps the adapter
        // with them in place.
        if (isCustomHeader() && headerView != null) {
            listView.addHeaderView(headerView);
        }
        if (isFooterEnabled()) {
            // Inflated against listView without attaching, so the footer gets the list's layout
            // params.
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.card_message_list_footer, listView, false);
            listView.addFooterView(footerView);
        }
        setupListHeader();
        listView.setAdapter(adapter);
    }

    /** Adds the screen's own header and footer rows to the list; none by default. */
    protected void setupListHeader() {
    }

    // ---- hooks ----

    protected boolean isNoTitleBar() {
        return false;
    }

    protected boolean isCustomHeader() {
        return false;
    }

    /** Colours the title bar; returns whether it did. */
    protected boolean applyTitleColor(View titleBar, int heightPx) {
        // Returns false here, so callers see that no colour was applied.
        return false;
    }

    protected void setupShareEntry(View v) {
        v.setVisibility(View.GONE);
    }

    protected ImageView getShareIcon() {
        return shareIcon;
    }

    /** Whether category messages of this type are limited to the group's own. */
    protected boolean isLimited(String categoryType) {
        return false;
    }

    protected boolean isNormalType() {
        return true;
    }

    protected boolean isFooterEnabled() {
        return false;
    }

    protected boolean isSupportedType() {
        return true;
    }

    protected boolean supportsReplyInput() {
        return false;
    }

    protected boolean supportsRefresh() {
        return true;
    }

    protected boolean allowsRefresh() {
        // Defaults to the same answer as supportsRefresh, so a subclass that overrides only
        // supportsRefresh changes both.
        return supportsRefresh();
    }

    protected boolean canLoadMore() {
        return canLoadMore;
    }

    protected int getRole() {
        // Gives 1 for an admin and 0 for anyone else.
        return admin ? 1 : 0;
    }

    protected int getLoaderId() {
        return 0;
    }

    protected String getGroupNumber() {
        return groupNumber;
    }

    protected Uri getContentUri() {
        // Depends on groupNumber, so after switchGroup it points at the new group's messages.
        return MessageManager.getMessagesUri(groupNumber);
    }

    /** The store the cards are read from and a tapped card opens in. */
    protected Uri getMessageListUri() {
        return getContentUri();
    }

    /** Message types left out of the list; none by default. */
    protected String[] getExcludedTypes() {
        return null;
    }

    /** Whether the loader fetches each message's read state. */
    protected boolean shouldFetchReadState() {
        return true;
    }

    /** Whether the loader fetches each message's counts. */
    protected boolean shouldFetchCounts() {
        return true;
    }

    protected ArrayList<String> getExtraIds() {
        return null;
    }

    protected InputBarView getInputBar() {
        // May be null, either before the view exists or when the layout has no input_bar.
        return getView() == null ? null : (InputBarView) getView().findViewById(R.id.input_bar);
    }

    protected void fillListOptions(GetMessageListOptions options) {
        options.setGroupId(groupId);
    }

    protected void fillNewerListOptions(GetMessageListOptions options) {
        // By default the options for newer messages are the same group-id filter as for the main
        // list.
        fillListOptions(options);
    }

    protected void prepareOptions(GetMessageListOptions options) {
        fillListOptions(options);
    }

    /** Shows or hides the reply panel for a message type; returns whether it is shown. */
    protected boolean toggleReplyPanel(String msgType) {
        return false;
    }

    protected void openReplyPanel(View parent) {
    }

    protected void showNotifyDialog() {
    }

    /** Told when the publish footer's list is shown or hidden (View.VISIBLE or View.GONE). */
    public void onVisibilityChanged(int visibility) {
    }

    protected void updateNewMessageBadge() {
    }

    protected void addNotifyHeader() {
    }

    protected void addSysMessageHeader() {
    }

    protected void refreshHeaderViews() {
    }

    protected void refreshAdminState() {
    }

    protected void onGroupUnavailable() {
        // By default the screen simply closes when its group can no longer be shown.
        closeSelf();
    }

    /** Fills the footer under the cards; nothing by default. */
    protected void bindFooterView(ArrayList<Message2> items, View footer) {
    }

    protected void onMessagesLoaded() {
        // By default this only updates the empty view, so a subclass that overrides it should call
        // super to keep the empty state right.
        refreshEmptyState();
    }

    protected void onIntentResult(Intent intent) {
    }

    protected void startIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Opens the message of a tapped card (the card's view carries it as its tag) in its group, from
     * the list's store where the card was read.
     */
    protected void openMessageDetail(View v) {
        Object tag = v.getTag();
        if (tag instanceof Message2) {
            Message2 m = (Message2) tag;
            // Prefers the message's own group number, so a card from another group opens in that
            // group; it falls back to the screen's group when the message has none.
            String number = !StringUtils.isEmpty(m.getGroupNumber()) ? m.getGroupNumber() : groupNumber;
            Intent intent = cn.soldalix.groups.ui.ViewMessage.createIntent(getActivity(), groupId, number, groupType,
                    groupName, m.getMsgId());
            // Passes the list's store along with the intent so the detail screen reads the message
            // where the card came from.
            startIntent(cn.soldalix.groups.ui.ViewMessage.putContentUri(intent, getMessageListUri()));
        }
    }

    public void handleItemClick(String msgType, View view) {
        openMessageDetail(view);
    }

    /** Opens the page of a person named in a card (sender, replier or @-mention). */
    protected void openNormalPage(String pageId, String groupNumber, String groupName, String groupType,
            String contactId, String contactType, String msgId) {
        // Only contactId and groupNumber are used here; the other arguments are there for
        // subclasses that override this.
        startIntent(cn.soldalix.groups.ui.NormalActivity.createUserIntent(getActivity(), contactId, groupNumber, null,
                false));
    }

    @Override
    public void onAtReplyClick(String name, String userId, cn.soldalix.groups.ui.view.ReplyListView rlv) {
        onAtClick(name, userId);
    }

    @Override
    public void onAtReplyWithTagClick(String name, String userId, String mentionTag) {
        onAtClick(name, userId);
    }

    @Override
    public void onAtClick(String name, String userId) {
        // The user id is passed both as the page id and as the contact id, and no contact type or
        // message id is given.
        openNormalPage(userId, groupNumber, groupName, groupType, userId, null, null);
    }

    // ---- loading ----

    /** Whether the list is up and can take input. */
    public boolean isReady() {
        return listView != null;
    }

    /** A reload of the list started. */
    public void onRefreshStart() {
    }

    /** A load of the list finished. */
    public void onRefreshFinish() {
    }

    /** An item of one of the screen's option menus was picked; the base shows none. */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
    }

    /** Reloads the list from the start. */
    protected void reloadCachedMessages() {
        // Resets the paging state before restarting the loader so the new load starts at page 0
        // with paging allowed again.
        onRefreshStart();
        resetQueryState();
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    protected void scheduleRefresh() {
        // Example: with a throttle of 2000 ms and the last reload 500 ms ago, a run is posted 1500
        // ms ahead; when it runs it checks the window again, and since 2000 ms have then passed,
        // it reloads.
        long now = System.currentTimeMillis();
        if (now - lastUpdate >= updateThrottle) {
            lastUpdate = now;
            reloadCachedMessages();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the delayed retry once the fragment is detached, so no loader is
                    // restarted for a fragment without an activity.
                    if (isAdded()) {
                        scheduleRefresh();
                    }
                }
            }, updateThrottle - (now - lastUpdate));
        }
    }

    /** Minimum time in ms between two reloads started by scheduleRefresh. */
    protected void setUpdateThrottle(long millis) {
        updateThrottle = millis;
    }

    /** Loads the next, older page when more may exist. */
    protected void loadOlderMessages2() {
        // Both guards are needed: isLoading stops repeated scroll events from stacking loads, and
        // canLoadMore stops asking once a load came back empty.
        if (!isLoading && canLoadMore()) {
            isLoading = true;
            loadMore();
        }
    }

    /** Asks for the next, older page; by default the loader reloads with the next page index. */
    protected void loadMore() {
        pageIndex++;
        // restartLoader drops the current loader and makes a new one through onCreateLoader.
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    protected void resetQueryState() {
        pageIndex = 0;
        canLoadMore = true;
        isLoading = false;
    }

    protected void resetResultState() {
        if (adapter != null) {
            adapter.setItems(null);
        }
        // Clears the cards and then shows the no-data text, because the adapter is now empty.
        refreshEmptyState();
    }

    protected void showLoadingState() {
        if (emptyView != null) {
            emptyView.setText(R.string.loading_data);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void showProgress2() {
        showProgress(R.string.loading_data, true);
    }

    protected void refreshEmptyState() {
        if (emptyView != null) {
            // A null adapter counts as empty too. The text is always set to no_data, which
            // replaces the loading text set by showLoadingState.
            boolean empty = adapter == null || adapter.getCount() == 0;
            emptyView.setText(R.string.no_data);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows another group's messages: the ids, name and type change and the list reloads.
     */
    public synchronized void switchGroup(String groupId, String groupNumber, String groupName, String groupType,
                                         String schoolId, boolean admin, ArrayList<ContentQueries.GroupAppRecord> apps,
                                         String classId) {
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.groupName = groupName;
        this.groupType = groupType;
        this.schoolId = schoolId;
        this.admin = admin;
        this.apps = apps;
        this.classId = classId;
        // When the fragment is not attached, only the fields are stored, and onActivityCreated
        // later starts the loader for them. When it is attached, the title changes and the list
        // reloads at once; restartLoader also works when no loader was started before.
        if (isAdded()) {
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(groupName));
            reloadCachedMessages();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // All inputs are read when the loader is made, so changes to the hooks or fields take
        // effect on the next restart. The fragment itself acts as the result, state and progress
        // listener.
        MessageListLoader3.SpecialGroupMessageLoader loader = new MessageListLoader3.SpecialGroupMessageLoader(
                getActivity(), schoolId, groupNumber, getUserId2(), isNormalType(), isFooterEnabled(),
                shouldFetchReadState(), shouldFetchCounts(), getMessageListUri());
        loader.setResultListener(this);
        loader.setStateListener(this);
        loader.setProgressListener(this);
        loader.setExtraIds(getExtraIds());
        loader.setExcludedTypes(getExcludedTypes());
        if (pendingIds != null) {
            loader.setTypes(pendingIds);
        }
        // The raw cast turns the specific loader into the Loader<Object> that LoaderCallbacks
        // expects.
        return (Loader) loader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Clears the in-flight flag first so that the next scroll to the end can ask for another
        // page.
        isLoading = false;
        // Anything other than an ArrayList is treated as no data, which also turns off further
        // page loads.
        ArrayList<Message2> items = data instanceof ArrayList ? (ArrayList<Message2>) data : null;
        if (items == null || items.isEmpty()) {
            canLoadMore = false;
        }
        if (adapter != null) {
            // Replaces the cards with the loaded list rather than appending to them; null turns
            // into an empty list in setItems.
            adapter.setItems(items);
        }
        if (footerView != null) {
            bindFooterView(items, footerView);
        }
        onMessagesLoaded();
        onRefreshFinish();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // Drops the loader's data from the adapter when the loader resets, so the list holds no
        // reference to the reset data.
        if (adapter != null) {
            adapter.setItems(null);
        }
    }

    @Override
    public ContentQueries.AttachmentRecord createAttachment() {
        return new ContentQueries.AttachmentRecord();
    }

    @Override
    public Message2.Praise createPraise() {
        return new Message2.Praise();
    }

    @Override
    public Message2.Reply2 createReply() {
        return new Message2.Reply2();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row is the last row. Example: rows 10 to 14 visible out of
        // 15 gives 10 + 5 >= 15. The total includes header and footer rows, and the guard skips an
        // empty list.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadOlderMessages2();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows are not Message2 items, so taps on them are ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Message2) {
            // The item is stored in the row's tag because openMessageDetail reads the message from
            // there.
            view.setTag(item);
            handleItemClick(((Message2) item).getType(), view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is not passed to onIntentResult, but the superclass still receives
        // it.
        if (data != null) {
            onIntentResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Drops any throttled reload still queued, so none runs against the destroyed view.
        handler.removeCallbacksAndMessages(null);
        listView = null;
        super.onDestroyView();
    }

    /** Reloads the list when the refresh message (MSG_REFRESH) reaches the RefreshHelper. */
    protected class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            // Consumes only MSG_REFRESH, and only while the fragment is attached; by returning
            // false for anything else it leaves other messages to the handler's own handling.
            if (msg.what == MSG_REFRESH && isAdded()) {
                scheduleRefresh();
                return true;
            }
            return false;
        }
    }

    /** The cards: each message's title (or sender) over its text. */
    /** The display parameters of the card list that subclasses set for their rows. */
    public static class DisplayParameters {
        /**
         * All three default to false.
         */
        private boolean admin;
        private boolean hideComments;
        private boolean evaluateMode;

        /** The viewer manages the list (e.g. admin of the parent group). */
        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public boolean isAdmin() {
            return admin;
        }

        /** The rows show no comments. */
        public void setHideComments(boolean hideComments) {
            this.hideComments = hideComments;
        }

        public boolean isHideComments() {
            return hideComments;
        }

        /** The rows are evaluation remarks. */
        public void setEvaluateMode(boolean evaluateMode) {
            this.evaluateMode = evaluateMode;
        }

        public boolean isEvaluateMode() {
            return evaluateMode;
        }
    }

    protected class CardAdapter extends BaseAdapter {
        /**
         * Never null, because setItems swaps null for an empty list.
         */
        private List<Message2> items = new ArrayList<Message2>();
        private boolean showArrow;
        /**
         * Defaults to card_message_item, and any replacement layout must have title, content and
         * arrow views, which getView looks up.
         */
        private int itemLayout = R.layout.card_message_item;
        private boolean searchMode;
        private boolean approvalRequired;
        private boolean auditing;
        private boolean expenditureMode;
        private ApprovalView.ApprovalCallback approvalListener;

        public void setItems(List<Message2> list) {
            // Keeps the given list itself, so later changes to that list show up in the cards once
            // the adapter is notified.
            items = list != null ? list : new ArrayList<Message2>();
            notifyDataSetChanged();
        }

        public List<Message2> getItems() {
            return items;
        }

        public void setFooterShown(boolean shown) {
            // Only has an effect when isFooterEnabled made a footer in setupAdapter.
            if (footerView != null) {
                footerView.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }

        /** The layout of a card row; it holds the title, content and arrow views. */
        public void setItemLayout(int layoutId) {
            this.itemLayout = layoutId;
            notifyDataSetChanged();
        }

        /** In search mode a card opens nothing, so it shows no arrow. */
        public void setSearchMode(boolean searchMode) {
            this.searchMode = searchMode;
            notifyDataSetChanged();
        }

        /** Whether the shown messages (e.g. templates) need approval before use. */
        public void setApprovalRequired(boolean approvalRequired) {
            // Only stored, with no redraw; rows that depend on it are redrawn when the adapter is
            // next notified.
            this.approvalRequired = approvalRequired;
        }

        public boolean isApprovalRequired() {
            return approvalRequired;
        }

        /** Expenditure lists: whether the user audits the shown cards, and who takes their approval actions. */
        public void setAuditing(boolean auditing) {
            this.auditing = auditing;
        }

        public void setExpenditureMode(boolean expenditureMode) {
            this.expenditureMode = expenditureMode;
        }

        public void setApprovalListener(ApprovalView.ApprovalCallback approvalListener) {
            this.approvalListener = approvalListener;
        }

        public void setHeaderShown(boolean shown) {
            // Writes the fragment's headerShown field, so the state is kept even when no header
            // view exists.
            headerShown = shown;
            if (headerView != null) {
                headerView.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }

        public void setShowArrow(boolean showArrow) {
            this.showArrow = showArrow;
            notifyDataSetChanged();
        }

        public void setHeaderClickListener(View.OnClickListener listener) {
            if (headerView != null) {
                headerView.setOnClickListener(listener);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Message2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row. When itemLayout changes, a recycled row may still be of the
            // old layout.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            Message2 m = getItem(position);
            TextView title = (TextView) row.findViewById(R.id.title);
            TextView content = (TextView) row.findViewById(R.id.content);
            // An empty title falls back to the sender's name, and nullToEmpty keeps null out of
            // the text views.
            String head = StringUtils.isEmpty(m.getTitle()) ? m.getFromUserName() : m.getTitle();
            title.setText(StringUtils.nullToEmpty(head));
            content.setText(StringUtils.nullToEmpty(m.getContent()));
            // The arrow shows only when it is turned on and the adapter is not in search mode.
            row.findViewById(R.id.arrow).setVisibility(showArrow && !searchMode ? View.VISIBLE : View.GONE);
            // Tags the row with its message so click handlers can read it from the view.
            row.setTag(m);
            return row;
        }
    }
}
