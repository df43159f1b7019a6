/*
 * Drives one group's screen: a title bar, a collapsing app bar and a row of tabs that switch among
 * the message list, an apps view, an optional column or course view, the member list and an about
 * panel. onCreate reads the group's identity from the arguments and pushes it into GroupSession.
 * onViewCreated finds the views, registers the app-bar and tab listeners and builds the tabs.
 * Secondary panels are inflated from ViewStubs only when their tab is first needed, and each tab
 * branch shows one panel and hides the rest. Loader 2 delivers unread counts, and a single
 * item-click listener routes category clicks to search and all other items to
 * GroupActionDispatcher.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.comm.adapter.AppDesViewAdapter;
import cn.soldalix.architecture.comm.adapter.AppMatrixViewAdapter;
import cn.soldalix.architecture.comm.adapter.ColumnAdapter;
import cn.soldalix.architecture.comm.adapter.CourseAdapter;
import cn.soldalix.architecture.list.AppBarOffsetListener;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UnreadCountManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.loader.ExtraDataLoader;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.HttpErrorCode;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.GroupInfoLayout;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.ui.view.SchoolInfoLayout;
import cn.soldalix.groups.ui.view.TitleBar;
import cn.soldalix.groups.ui.view.VerticalScrollDetector;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupActionDispatcher;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

@FragmentName("GroupMessageListFragment")
public class GroupMessageListFragment extends GroupBaseFragment {

    /**
     * Identity fields filled from the arguments in onCreate and passed unchanged to search, the
     * dispatcher, the loaders and the bound panels.
     */
    private String groupId;
    
    private TitleBar titleBar;
    /**
     * Kept across onCreateLoader calls so that a restart reuses the same ExtraDataLoader instead
     * of building a new one.
     */
    private ExtraDataLoader loader;
    
    private AppBarLayout appBarLayout;
    
    private String groupNumber;
    
    private String groupName;
    
    private String groupAvatar;
    
    /* 从那个界面进入的key */
    private String fromViewId;
    
    /**
     * The stubs are found in onViewCreated and inflated at most once per view by the ensure
     * methods, which check the matching view field for null first.
     */
    private ViewStub membersStub;
    
    private ViewStub listStub;
    
    private ViewStub recycleViewStub;
    
    private ViewStub aboutStub;
    
    private ViewStub schoolAboutStub;
    
    private ContactListView contactListView;
    
    private RecyclerView recyclerView;
    
    private View recycleViewContainer;
    
    private GroupInfoLayout groupInfoLayout;
    
    private SchoolInfoLayout schoolInfoLayout;
    
    private TabLayout tabLayout;
    
    private String parentId;
    
    /**
     * The last state reported by the AppBarOffsetListener; onAppBarStateChanged compares it
     * against 1, 2 and 4 to decide whether to expand or collapse.
     */
    private int appBarState;
    
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    
    private String gradeName;
    
    private LinearLayoutManager linearLayoutManager;
    
    /**
     * Selects between the two content URIs in getContentUri and is forwarded to the dispatcher,
     * the about panels and some intents.
     */
    private boolean groupOnline;

    private ColumnAdapter columnAdapter;
    
    private TextView columnEmptyText;
    
    /**
     * Built with 5 spans; the matrix adapter's span lookup returns 5 for rows that must take the
     * full width.
     */
    private GridLayoutManager gridLayoutManager;
    
    private AppMatrixViewAdapter matrixAdapter;
    
    private View columnEmptyView;

    /**
     * Shared by the course, column and matrix adapters, so a click is routed by the type of the
     * tapped item and not by the adapter that holds it.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof CategoryResp.Category) {
                CategoryResp.Category category = (CategoryResp.Category) item;
                if (category != null) {
                    // A category without an id is ignored, so a half-filled category never opens
                    // the search screen.
                    Long id = category.getId();
                    if (id != null) {
                        Intent intent = SearchMessage.createIntent(getActivity());
                        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                                groupType, groupName,category.getName(),String.valueOf(id));
                        // The search code depends on groupType; any type other than "5" or "23"
                        // leaves the code unset.
                        options.setSearchType(5);
                        if ("5".equals(groupType)) {
                            options.setSearchCode("1011");
                        } else if("23".equals(groupType)) {
                            options.setSearchCode("1199");
                        }
                        // The options and the category both travel as JSON strings, so the search
                        // screen rebuilds them from text.
                        intent.putExtra("options", options.toJson());
                        intent.putExtra("chapter_info_text", category.toJson());
                        startActivity(intent);
                    }
                }
            } else {
                // Every non-category item goes to the dispatcher together with the full group
                // context, and this fragment is passed as the callback.
                GroupActionDispatcher.getInstance(getActivity().getApplicationContext()).onItemClick(
                        getActivity(), item, groupNumber, groupType, groupId, groupName, getUserId2(),
                        groupOnline, parentId, gradeName, GroupMessageListFragment.this);
            }
        }
    };

    /**
     * Loader id 2 is served by a single ExtraDataLoader. The first call creates it for the current
     * user and group number. A later call clears the held result and calls onContentChanged, which
     * makes the existing loader load again. All other ids go to the base class.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader l = null;
        switch (id) {
            case 2:
                if (loader == null) {
                    loader = new ExtraDataLoader(getActivity(), getUserId2(), groupNumber);
                    loader.releaseResult(null);
                } else {
                    loader.releaseResult(null);
                    loader.onContentChanged();
                }
                l = loader;
                break;
            default:
                l = super.onCreateLoader(id, args);
                break;
        }
        return l;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 2:
                // The data from loader 2 is cast to UnreadResult, so this loader must deliver only
                // that type.
                onUnreadCountLoaded((UnreadCountManager.UnreadResult) data);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    /**
     * Starts loader 2 with this fragment as the callbacks. For groupType "5" it also prepares the
     * list view and requests the category info at once, without waiting for a tab to be selected.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(2, null, this);
        if ("5".equals(groupType)) {
             ensureListView();
             loadCategoryInfo(getUserId2(), groupNumber);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // The floating layer needs a group number, so the right button does nothing until
                // the arguments have supplied one.
                if(groupNumber!=null) {
                    onFloatingLayerClick();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Reads every group field from the arguments; without arguments the fields stay null.
     * GroupSession.update runs in both cases, using the member-type check that
     * ContentQueries.GroupMember.isNormalType returns for the current user.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if(data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
            groupAvatar = data.getString("group_avatar");
            groupOnline = data.getBoolean("group_online", false);
            fromViewId = data.getString("from_view_id");
            parentId = data.getString("parent_id");
            gradeName = data.getString("grade_name");
            groupOnline = data.getBoolean("group_online");
        }
        GroupSession.getInstance().update(parentId, groupNumber, groupType, groupName, groupId, null, fromViewId,
                groupAvatar, ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, getUserId2(), getUserId2()));
    }

    /**
     * Removes the listeners added in onViewCreated. It then nulls the lazily inflated views so
     * that the ensure methods inflate them again from the stubs of the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        recyclerView = null;
        recycleViewContainer = null;
        contactListView = null;
        groupInfoLayout = null;
        schoolInfoLayout = null;
    }

    @Override
    protected void handleResponse(Response response) {
        // Once the groups of the app a non-manager tapped arrive (request 3870), the dispatcher opens it.
        if (response.getRequestInfo().getRequestId() == 3870 && response.getCode() == HttpErrorCode.SUCCESS) {
            // The progress indicator is dismissed before the dispatcher opens the item, and the
            // return keeps the base class from handling this response as well.
            dismissProgress();
            GroupActionDispatcher.getInstance(getActivity().getApplicationContext()).openPendingItem(groupName,
                    groupId, groupNumber, groupType, true);
            return;
        }
        super.handleResponse(response);
    }

    /**
     * Looks up this group's number in both count maps from the result. Only the other-count is
     * forwarded, and a missing entry becomes 0. For example, otherCounts {"g1": 3} with
     * groupNumber "g1" calls updateNotifyCount(3), while a map without "g1" calls
     * updateNotifyCount(0).
     */
    public void onUnreadCountLoaded(UnreadCountManager.UnreadResult result) {
        HashMap<String, Integer> messageMap = result.getNotifyCounts();
        HashMap<String, Integer> oamap = result.getOtherCounts();
        Integer mc = null;
        Integer oc = null;
        if (messageMap != null) {
            mc = messageMap.get(groupNumber);
        }
        if (oamap != null) {
            oc = oamap.get(groupNumber);
        }
        oc = oc == null ? 0 : oc;
        updateNotifyCount(oc);
    }

    /**
     * Switches between the pull-to-refresh message list and the recycler container, and does
     * nothing until the container has been inflated. In recycler mode it picks one of three
     * adapters: the course catalog when the group is reached from a column entry but is not a
     * column group itself, the column list when the group is a column group and id is 3, and the
     * app matrix otherwise.
     */
    private void showContent(boolean isListView, int id) {
        if (recycleViewContainer == null)
            return;
        if (!isListView) {
            recycleViewContainer.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
        } else {
            if (AppConfig.isColumnGroupFrom(groupType, fromViewId)
                    && !AppConfig.isColumnGroup(groupType)) {
                String userId = getUserId2();
                // The cache key combines the user, "course_category" and the group number, and the
                // same key is used when the catalog is written to the cache.
                String categoryCacheKey = CourseManager.buildCourseFileName(userId, "course_category", groupNumber,(String)null);
                CategoryResp catalog = Utility.loadCacheJson(getActivity(), getUserId2(), categoryCacheKey,CategoryResp.class);
                // A cached catalog with code 1 is shown at once. The network request still runs
                // afterwards, so fresh data can replace the cached view.
                if (catalog != null &&catalog.getCode() == 1) {
                    bindCourseAdapter(catalog);
                    refreshContent();
                }
                getCourseManager().getCourseGroupCatalog("1", userId,
                        groupNumber, "course_category", true, true, true,
                        new WeakRefResponseListener(GroupMessageListFragment.this));
            } else if (AppConfig.isColumnGroup(groupType) && id == 3) {
                ColumnAdapter adapter = getColumnAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The column adapter is attached empty, and loadCategoryInfo fills it later;
                // updateEmptyView below judges the adapter's state at this moment.
                loadCategoryInfo(getUserId2(), groupNumber);
            }else{
                recyclerView.setAdapter(getMatrixAdapter());
            }
            recycleViewContainer.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
            updateEmptyView();
        }
    }

    /**
     * Inflated hidden, so it appears only when the about tab later makes it visible.
     */
    private void ensureSchoolInfo() {
        if (schoolAboutStub != null && schoolInfoLayout == null) {
            schoolInfoLayout = (SchoolInfoLayout) schoolAboutStub.inflate();
            ViewUtil.setVisibleState(schoolInfoLayout, false);
        }
    }
    
    @Override
    protected void setupViews() {
        onListShown();
        addNotifyHeader();
        addSysMessageHeader();
    }
    
    /**
     * Puts the grid layout and the matrix adapter on the recycler. The app list is rebuilt only
     * when the adapter was last filled for a different group number or holds no data, so
     * reselecting the apps tab for the same group reuses the existing rows.
     */
    private void refreshMatrix(){
        final AppMatrixViewAdapter adapter = getMatrixAdapter();
        GroupActionDispatcher dispatcher = GroupActionDispatcher.getInstance(getActivity().getApplicationContext());
        ensureRecyclerView();
        if (recyclerView != null) {
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }
        if (!StringUtils.nullSafeEquals(adapter.getLabel(), groupNumber) ||
                Utility.isEmpty(adapter.getData())) {
            adapter.setLabel(groupNumber);
            // Installed apps and the tool items from buildToolItems are merged into grouped rows
            // by groupByCategory; both depend on admin and groupType.
            List<GroupAppRecord> records = dispatcher.loadApps(getActivity(), groupNumber, getUserId2(), groupType, admin);
            adapter.setNewData(dispatcher.groupByCategory(getActivity(), groupNumber, groupType,
                    getUserId2(), admin, gradeName, records ,dispatcher.buildToolItems(getActivity(), groupType,admin,getUserId2(),groupNumber)));
        }
    }

    /**
     * Shows the empty hint only for groupType "5" when the column adapter has no data, and the
     * hint text differs for admins and other users. The method returns early before the view has
     * been found.
     */
    private void updateEmptyView(){
        if (columnEmptyView == null || columnEmptyText == null) {
            return;
        }
        if (Utility.isEmpty(getColumnAdapter().getData())&&
                "5".equals(groupType)) {
            columnEmptyView.setVisibility(View.VISIBLE);
            int emptyStringId = admin ? R.string.column_is_null_manager_hint : R.string.column_is_null_user_hint;
            columnEmptyText.setText(emptyStringId);
        } else {
            columnEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the course adapter with the shared click listener and a linear layout. The notify
     * entry is added to the adapter only once. refreshNotifyEntry runs before the data is set and
     * runs again for special roles or flags, after arrows and data have been applied.
     */
    private void bindCourseAdapter(CategoryResp catalog) {
        Activity activity = getActivity();
        CourseAdapter adapter = getCourseAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (adapter.getNotifyEntry() == null) {
            adapter.addNotifyEntry(activity, recyclerView,this);
        }
        refreshNotifyEntry();
        adapter.setData(catalog.getCategorys());
        adapter.setShowArrow(isSpecialRole());
        adapter.notifyDataSetChanged();
        if (isSpecialRole() || hasSpecialFlag()) {
            refreshNotifyEntry();
        }
    }

    /**
     * Inflates the recycler container only when neither it nor the recycler exists and the stub is
     * present. The container gets a white background and stays hidden until a caller shows it.
     */
    private void ensureRecycleView() {
        if (recyclerView == null && recycleViewContainer == null && recycleViewStub != null) {
            recycleViewContainer = recycleViewStub.inflate();
            recycleViewContainer.setBackgroundColor(getResources().getColor(R.color.white));
            ViewUtil.setVisibleState(recycleViewContainer, false);
            recyclerView = (RecyclerView)recycleViewContainer.findViewById(R.id.recycle_view);
        }
    }

    private void ensureContactList() {
        if (membersStub != null && contactListView == null) {
            contactListView = (ContactListView) membersStub.inflate();
            ViewUtil.setVisibleState(contactListView, false);
        }
    }

    /**
     * The layout receives this fragment before it is hidden, so it already holds its host when the
     * about tab binds data.
     */
    private void ensureGroupInfo() {
        if (aboutStub != null && groupInfoLayout == null) {
            groupInfoLayout = (GroupInfoLayout) aboutStub.inflate();
            groupInfoLayout.setFragment(this);
            ViewUtil.setVisibleState(groupInfoLayout, false);
        }
    }

    /**
     * When type is 0, the app bar is visible and canCollapse is false, the bar is expanded from
     * state 2 and collapsed from state 4; other states leave it unchanged. Independently of that,
     * a positive type while in state 1 collapses the bar. Both changes are animated.
     */
    @Override
    protected void onAppBarStateChanged(int type, boolean validate) {
        if (type == 0 && ViewUtil.isVisible(appBarLayout) && !canCollapse) {
            if (appBarState == 2) {
                appBarLayout.setExpanded(true, true);
            } else if (appBarState == 4) {
                appBarLayout.setExpanded(false, true);
            }
        }
        if (appBarState == 1  && type > 0 && appBarLayout != null) {
            appBarLayout.setExpanded(false, true);
        }

    }

    @Override
    protected Uri getContentUri() {
        // Offline groups use Group2.uri and online groups use officialUri; the same URI is handed
        // to the member list and the about panel.
        return !groupOnline ? ProviderUris.Group2.uri : ProviderUris.Group2.officialUri;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);

        TextView titleText1 = (TextView) view.findViewById(R.id.title_text_1);
        // nullToEmpty keeps a missing group name from putting null into the title.
        titleText1.setText(StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.btn_footer_add, this);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        // Records each app-bar state for onAppBarStateChanged and fades the title bar according to
        // the offset whenever the title bar is visible. Pull-to-refresh is enabled only in state 1
        // and disabled in states 2 and 4; any other state leaves it as it was.
        offsetListener=new AppBarOffsetListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state, int extra) {
                appBarState = state;
                boolean translucent = ViewUtil.isVisible(titleBar);
                if (translucent) {
                    titleBar.setScrollAlpha(appBarLayout.getTotalScrollRange(), extra);
                }
                if (state == 4) {
                    refreshListView.setCanRefresh(false);
                } else if (state == 1) {
                    refreshListView.setCanRefresh(true);
                } else if (state == 2) {
                    refreshListView.setCanRefresh(false);
                }
            }
        };
        membersStub = (ViewStub) view.findViewById(R.id.members_stub);
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        listStub = (ViewStub) view.findViewById(R.id.list_stub);
        recycleViewStub = (ViewStub) view.findViewById(R.id.recycle_view_stub);
        aboutStub = (ViewStub) view.findViewById(R.id.about_stub);
        schoolAboutStub = (ViewStub)view.findViewById(R.id.school_about_stub);
        tabLayout = (TabLayout) view.findViewById(R.id.tab);
        // The listener is registered before initTabs, so the selection TabLayout makes when the
        // first tab is added reaches it and shows the message list.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        initTabs(groupType, fromViewId);
        columnEmptyView =  view.findViewById(R.id.column_is_empty_view);
        columnEmptyText = (TextView)view.findViewById(R.id.column_is_empty_text);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Five columns; a full-width row in the span lookup must return this same count.
        gridLayoutManager = new GridLayoutManager(getActivity(), 5);
    }

    /**
     * 初始化 tab 信息
     */
    @Override
    protected void initTabs(String groupType, String fromViewId) {
        // Adds tabs in the order newest (1), apps (2), the optional column tab (-1), members (3)
        // and about (4). The presence of the column tab is decided by the groupType and fromViewId
        // parameters, while its title is decided by the groupType field.
        if (!ViewUtil.isNull(tabLayout)) {
            addTab(1, R.string.newest);
            addTab(2, R.string.apps);
            if (AppConfig.isColumnGroupFrom(groupType, fromViewId)) {
                int titleId = AppConfig.isColumnGroup(this.groupType) ? R.string.column
                        : R.string.member_permission_view_column;
                addTab(-1, titleId);
            }
            addTab(3, R.string.members);
            addTab(4, R.string.about);
        }
    }

    /**
     * The numeric id is stored as the tab's tag, and the tab listeners cast that tag back to
     * Integer to choose a branch, so every tab must be added through this method.
     */
    private void addTab(int id, int titleId) {
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.tab_view);
        View v = tab.getCustomView();
        tab.setTag(id);
        ((TextView) v.findViewById(R.id.text)).setText(titleId);
        tabLayout.addTab(tab);
    }

    /**
     * Marks the label, which is the second child of the custom view, as selected. It then stores
     * the string from buildTabTag on the tab view and switches on the numeric id. Each branch
     * makes exactly one content area visible; the apps and column branches delegate that work to
     * loadTabContent and showContent.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            ViewGroup tabView = (ViewGroup) tab.getCustomView();
            View selectedText = tabView.getChildAt(1);
            selectedText.setSelected(tab.isSelected());
            Object tabTag = tab.getTag();
            int id = (Integer) tabTag;
            String tagString = buildTabTag(tabView,id,null);
            tabView.setTag(tagString);
            switch (id) {
                case 1:
                    ViewUtil.setVisibleState(refreshListView, true);
                    ViewUtil.setVisibleState(recycleViewContainer,false);
                    ViewUtil.setVisibleState(contactListView, false);
                    ViewUtil.setVisibleState(groupInfoLayout, false);
                    ViewUtil.setVisibleState(schoolInfoLayout, false);
                    break;
                case 2:
                    // The apps tab hands the built tag string to loadTabContent, which acts only
                    // on "1" and "2".
                    loadTabContent(tagString);
                    break;
                case 3:
                    // The member list is inflated on first use but rebound on every selection, so
                    // it always receives the current group fields.
                    ensureContactList();
                    contactListView.bindGroup(GroupMessageListFragment.this,
                            groupId,groupType,groupName, groupNumber, getUserId2(), getContentUri(),parentId);
                    ViewUtil.setVisibleState(refreshListView,false);
                    ViewUtil.setVisibleState(recycleViewContainer,false);
                    ViewUtil.setVisibleState(contactListView, true);
                    ViewUtil.setVisibleState(groupInfoLayout, false);
                    ViewUtil.setVisibleState(schoolInfoLayout, false);
                    break;
                case 4:
                    if (AppConfig.isColumnGroup(groupType)) {
                        ensureSchoolInfo();
                        // The about panel is rebound only when it shows a different group number,
                        // so switching back to this tab keeps its current state.
                        if (!StringUtils.nullSafeEquals(groupNumber, schoolInfoLayout.getGroupNumber())) {
                            schoolInfoLayout.bind(GroupMessageListFragment.this,groupId, groupName,parentId,groupOnline);
                        }
                        ViewUtil.setVisibleState(groupInfoLayout, false);
                        ViewUtil.setVisibleState(schoolInfoLayout, true);
                    } else {
                        ensureGroupInfo();
                        if (!StringUtils.nullSafeEquals(groupNumber, groupInfoLayout.getGroupNumber())) {
                            groupInfoLayout.bindData(GroupMessageListFragment.this, null,null,
                            groupId,getContentUri(),groupOnline);
                        }
                        ViewUtil.setVisibleState(schoolInfoLayout, false);
                        ViewUtil.setVisibleState(groupInfoLayout, true);
                    }
                    ViewUtil.setVisibleState(refreshListView, false);
                    ViewUtil.setVisibleState(recycleViewContainer, false);
                    ViewUtil.setVisibleState(contactListView, false);
                    break;
                case -1:
                    ViewUtil.setVisibleState(contactListView,false);
                    ViewUtil.setVisibleState(groupInfoLayout, false);
                    ViewUtil.setVisibleState(schoolInfoLayout, false);
                    ViewUtil.setVisibleState(recycleViewContainer,false);
                    // Id 3 sends showContent to the course or column branch, depending on the
                    // group type.
                    showContent(true,3);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Clearing the tag leaves no stale tag on a tab that is no longer selected.
            ViewGroup tabView = (ViewGroup) tab.getCustomView();
            if (tabView.getTag() != null) {
                tabView.setTag(null);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            ViewGroup tabView = (ViewGroup) tab.getCustomView();
            View selectedText = tabView.getChildAt(1);
            selectedText.setSelected(tab.isSelected());
            Object tabTag = tab.getTag();
            int id = (Integer) tabTag;
            String tagString = buildTabTag(tabView,id,null);
            tabView.setTag(tagString);
            // Reselecting the apps or column tab reloads its content through the tag path; other tabs keep their content.
            if (id == 2 || id == -1) {
                loadTabContent(tagString);
            }
        }
    };
    
    @Override
    protected void loadTabContent(String tag) {
        // Makes sure the recycler exists and hides every content area first. Tag "1" shows app
        // descriptions and tag "2" shows the app matrix. The container is made visible at the end
        // for any tag, so an unknown tag shows whatever adapter is already attached.
        ensureRecycleView();
        ViewUtil.setVisibleState(refreshListView, false);
        ViewUtil.setVisibleState(contactListView, false);
        ViewUtil.setVisibleState(groupInfoLayout, false);
        ViewUtil.setVisibleState(schoolInfoLayout, false);
        ViewUtil.setVisibleState(recycleViewContainer, false);
        if ("1".equals(tag)) {
            AppDesViewAdapter adapter = getAppDesAdapter();
            // The filter text records which group the description adapter was filled for. For a
            // new group, cached data stored under the group number and 1081 is shown first through
            // onMessagesLoaded, and then the latest descriptions are requested from the network.
            if (!StringUtils.nullSafeEquals(adapter.getFilterText(), groupNumber)) {
                adapter.setFilterText(groupNumber);
                MessageListResp css = Utility.loadCacheByKeys(getActivity(), getUserId2(), 
                        MessageListResp.class, groupNumber, String.valueOf(1081));
                if (css != null) {
                    onMessagesLoaded(css);
                }
                MessageManager.getInstance(getActivity()).requestLatestDes(getUserId2(), groupNumber, new WeakRefResponseListener(
                        GroupMessageListFragment.this));
            } else {
                // For the same group the existing adapter is simply reattached with the linear
                // layout and redrawn.
                if (recyclerView != null) {
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        }else if("2".equals(tag)){
            refreshMatrix();
        }
        ViewUtil.setVisibleState(recycleViewContainer, true);
    }
    
    @Override
    protected void onLazyLoad() {
    }
    
    @Override
    protected boolean applyTranslucentStatus(View view, int margin) {
        // The view passed in must be an MGRelativeLayout, or the cast fails; returning true
        // reports that the status margin was applied here.
        MGRelativeLayout layout = (MGRelativeLayout) view;
        layout.setTranslucentStatus(margin);
        return true;
    }

    /**
     * Does nothing before the recycler exists, or when the response carries no messages. Messages
     * lacking a business name or a type are removed from the response's own list. The rest fill in
     * details on this group's app records, which then become the description adapter's data. For
     * example, three messages of which one has an empty type leave two to fillMessageDetails.
     */
    @Override
    protected void onMessagesLoaded(MessageListResp response) {
        if (recyclerView == null) {
            return;
        }
        List<Message> messages = response.getMessages();
        if(Utility.isNotEmpty(messages)) {
            ListIterator<Message> ite = messages.listIterator();
            Message message;
            while (ite.hasNext()) {
                message = ite.next();
                if (StringUtils.isEmpty(message.getBusinessName()) || StringUtils.isEmpty(message.getType())) {
                    ite.remove();
                }
            }
            recyclerView.setLayoutManager(linearLayoutManager);
            AppDesViewAdapter adapter = getAppDesAdapter();
            recyclerView.setAdapter(adapter);
            List<GroupAppRecord> records = GroupActionDispatcher.getInstance(getActivity().getApplicationContext()).loadApps(getActivity(), groupNumber, getUserId2(), groupType, admin);
            fillMessageDetails(records,messages);
            adapter.setData(records);
        }
    }
    
    @Override
    public ColumnAdapter getColumnAdapter() {
        if (columnAdapter == null) {
            columnAdapter = new ColumnAdapter(R.layout.college_course_item);
            columnAdapter.setOnItemClickListener(itemClickListener);
        }
        return columnAdapter;
    }

    @Override
    public AppMatrixViewAdapter getMatrixAdapter() {
        if (matrixAdapter == null) {
            ensureRecycleView();
            matrixAdapter = new AppMatrixViewAdapter(getActivity().getApplicationContext(), null);
            matrixAdapter.setOnItemClickListener(itemClickListener);
            matrixAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
                @Override
                public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                    List<GroupAppRecord> datas = matrixAdapter.getData();
                    return Utility.isNotEmpty(datas) ?
                            position == 0 ? 5 : datas.get(position).getName() == null ? 5:1 : 5;
                }
            });
            VerticalScrollDetector mScrollDetector = new VerticalScrollDetector();
            // The detector uses a 44dp threshold, and its direction callback is empty.
            mScrollDetector.setDirectionListener(KeyboardUtils.dpToPx(getActivity(), 44f), new VerticalScrollDetector.OnDirectionChangeListener() {
                @Override
                public void onDirectionChanged(RecyclerView v, int dx, int dy, boolean horizontal) {
                }
            });
            recyclerView.setOnScrollListener(mScrollDetector);
            UIAction.addBottomSpacer(getActivity(), matrixAdapter);
            matrixAdapter.setClickListener(new AppMatrixViewAdapter.WindowClickListener() {
                @Override
                public void onWindowClick(View view) {
                    Intent i = null;

                    // Group types 12, 13, 14 and 16 start their own screen and return early. The
                    // remaining types share the startActivity at the end, and only the default
                    // branch adds the group_online extra.
                    if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                        i = NormalActivity.createGroupTypeMessageIntent(getActivity(), groupId, groupNumber, groupType);
                        startActivity(i);
                        return;
                    } else if ("16".equals(groupType)) {
                        i = NormalActivity.createGroupTaskIntent(getActivity(), groupId, groupNumber);
                        startActivity(i);
                        return;
                    } else if ("5".equals(groupType)) {
                        i = NormalActivity.createGroupCourseIntent(getActivity(), groupId, groupName);
                    } else if ("10".equals(groupType) || "9".equals(groupType) || "8".equals(groupType)) {
                        i = NormalActivity.createGroupIdIntent(getActivity(), groupId, groupNumber);
                    } else {
                        i = NormalActivity.createGroupNumberIntent(getActivity(), groupId, groupNumber);
                        i.putExtra("group_online", groupOnline);
                    }
                    startActivity(i);
                }
            });
        }
        return matrixAdapter;
    }
}
