/*
 * Shows one group's members, either as a searchable list with a letter or teacher/student index
 * and action rows, or as a grid with optional header cells and a delete mode. onCreate reads the
 * arguments, onViewCreated inflates the list or the grid, and onActivityCreated shows cached
 * members and counts before it requests fresh ones. Every server reply comes back through
 * handleResponse, which dispatches on the request id. Member data flows into showMembers, which
 * sorts it and gives it to whichever adapters exist. The broadcast receivers and activity results
 * only set flags or trigger reloads, and onResume closes the fragment when those flags call for
 * it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.data.UserStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.groups.ui.view.holder.ContactViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.ui.view.membergrid.IconItemViewFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.ContactIndexItem;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IndexedListBuilder;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 群成员列表与网格
 */
@FragmentName("GroupMembersFragment")
public class GroupMembersFragment extends BaseResponseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, MembersGridView.OnMeasureListener, SearchBar.SearchListener,
        MemberGrid.OnGridItemClickListener, BackPressHandler {
    /**
     * Member list last passed to showMembers after filterMembers, or null. addMembers reads user
     * ids from it, and it is cleared when replaced by a different instance or when the view is
     * destroyed.
     */
    public List<GroupRelationInfo> groupMembers;
    public ListView listView;
    /**
     * 为 1 时默认展示网格
     */
    public int defaultShow = 0;
    /**
     * Display mode read in showMembers: 1 gives the letter-sectioned list (see isListMode), 2
     * gives the list with a single student header row, and any other value shows members unsorted.
     * initListView overwrites it from AppPreferences except for group type "5".
     */
    public int listMode = 1;
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    private String parentGroupNumber;
    private String parentGroupName;
    private String parentGroupType;
    private String showType;
    private String parentId;
    protected SearchBar searchBar;
    protected LinearLayout searchBarLayout;
    protected MembersGridView gridView;
    protected View headerView;
    protected View classInfoItem;
    protected View clientContactItem;
    private TextView countText;
    /**
     * relatedIds toggled in select mode. The same list instance is handed to the list adapter
     * through setSelectedIds, so both sides see one set of selections.
     */
    protected ArrayList<Long> selectedMemberIds;
    private ImageButton switchButton;
    protected View extraHeaderView;
    protected View addMembersItem;
    protected View removeMembersItem;

    /**
     * List-style header row for unsigned members; it is created only by addHeaderAndFooterItems
     * and stays null otherwise.
     */
    protected View unSignItem;
    protected TextView unSignCountText;

    /**
     * 没有签约人数
     */
    protected int unActiveCount;
    protected SectionIndexerView sectionIndexerView;


    private String userRole;
    /**
     * relatedIds taken from successful removal replies (request 268). filterMembers drops members
     * whose relatedId is in this list, so a removed person disappears before the refetch arrives.
     */
    private ArrayList<Long> removedIds;
    private MemberGridAdapter gridAdapter;
    /**
     * Raw list because in mode 2 it mixes GroupRelationInfo rows with a String section header. The
     * list adapter and the search filter both depend on that mix.
     */
    private List listContainer;
    /**
     * Index handed to the section indexers; initListView creates an empty one if showMembers has
     * not produced one yet.
     */
    private ContactIndexItem sectionIndexData;
    private EditText searchEdit;
    private MemberListAdapter adapter;
    private PersonChangeReceiver personReceiver;
    private GroupManager service;
    /**
     * Last filtered list from onSearchTextChanged; an older result list is cleared when a new one
     * replaces it.
     */
    private ArrayList<GroupRelationInfo> searchResults;
    private CustomDialog progressDialog4;
    private MemberChangeReceiver exitReceiver;
    private BroadcastReceiver editNameReceiver;
    /**
     * Header cells from createGridItems, kept so onDestroyView can clear them.
     */
    private List<GridItemInfo> gridItems;
    private MGReceiver closeReceiver;
    private View listContainerView;
    private List<GroupRelationInfo> gridMembers;
    private boolean fromDetail;
    private SectionIndexerView teacherStudentIndexer;
    private String title;
    private boolean showHeader;
    private boolean showTeacher;
    /**
     * While true, taps on visible list rows toggle selection instead of opening a profile;
     * onBackPressed resets it.
     */
    private boolean inSelectMode;

    /**
     * Set by MemberChangeReceiver for this group; onResume then closes the fragment.
     */
    private boolean memberChanged;

    /**
     * Set when an ADD_PERSON broadcast arrives. onResume closes the fragment on it unless
     * pendingRefresh is set.
     */
    private boolean addedPerson;

    /**
     * Whether the member-count request is made; it is decided while header rows are built.
     */
    private boolean needCount;

    /**
     * Set after a member-select result (request 1), so that onResume does not close the fragment
     * again for addedPerson.
     */
    private boolean pendingRefresh;

    private TextView unActiveCountText;
    private ImageView arrowImage;
    private View unActiveLayout;

    /**
     * Header item 信息
     */
    protected class GridItemInfo {
        /**
         * type 1 makes onGridItemClick open the add flow and type 2 toggles delete mode; for any
         * other type, action picks group info (1), own profile (2) or group notice (3).
         */
        private int type;
        private int icon;
        private String title;
        private int action;

        public int getType() {
            return type;
        }

        public int getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public int getAction() {
            return action;
        }
    }

    /**
     * Supplies the icons for the grid's extra cells: index 0 is the add icon and index 1 is the
     * delete icon. getExtraCount reports zero extra cells here.
     */
    public static class GridItemFactory extends IconItemViewFactory {

        protected int getExtraCount() {
            return 0;
        }

        @Override
        protected int getLayoutRes(int index) {
            return R.layout.grid_item;
        }

        @Override
        protected int getImageRes(int index) {
            int res;
            // Any index other than 0 or 1 throws IllegalArgumentException, so callers must stay
            // within those two cells.
            switch (index) {
                case 0:
                    res = R.drawable.ic_grid_add;
                    break;
                case 1:
                    res = R.drawable.ic_grid_del;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return res;
        }
    }


    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; subclasses choose the layout by overriding
        // getLayoutId.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * 数据过滤，去掉已移出的成员
     *
     * @param members 输入
     * @return 过滤后数据
     */
    protected List<GroupRelationInfo> filterMembers(List<GroupRelationInfo> members) {
        // Works in place and returns the same instance, so callers keep using the list they
        // passed. Null or empty input is returned as is.
        if (members != null && !members.isEmpty()) {
            GroupRelationInfo rm = null;
            for (GroupRelationInfo info : members) {
                // The loop only records a match and the removal happens after it, so the list is
                // not changed while being iterated. rm ends up holding the last matching member in
                // iteration order.
                if (removedIds != null && info.getRelatedId() != null && removedIds.contains(info.getRelatedId())) {
                    rm = info;
                }
            }
            if (rm != null) {
                members.remove(rm);
            }
        }
        return members;
    }

    /**
     * 展示成员信息
     *
     * @param members 输入成员数据
     */
    protected void showMembers(List<GroupRelationInfo> members) {
        // Builds up to three views of the same members (groupMembers, gridMembers and
        // listContainer), plus a section index. It then swaps them into the fields and pushes them
        // to whichever adapters already exist.
        members = filterMembers(members);
        List<GroupRelationInfo> gridMembers = null;
        List listContainer = null;
        ContactIndexItem sectionIndexData = null;
        // Mode 1 keeps two separately sorted copies. The grid copy puts user type "2" first when
        // showTeacher is set, and the list copy sorts by section key only. Empty or null input
        // assigns nothing, so the fields and adapters end up with null.
        if (isListMode()) {
            if (members != null && !members.isEmpty()) {
                int size = members.size();
                gridMembers = new ArrayList<GroupRelationInfo>(size);
                gridMembers.addAll(members);
                listContainer = new ArrayList<GroupRelationInfo>(size);
                listContainer.addAll(members);

                MemberSortKeyProvider sectionKeyProvider = new MemberSortKeyProvider();
                MemberSortComparator comparator = new MemberSortComparator(sectionKeyProvider);
                comparator.setPrioritizeTeacher(showTeacher);

                // One comparator serves both sorts, with the teacher flag switched off between
                // them; the order of these three lines therefore decides which copy gets the
                // teacher priority.
                Collections.sort(gridMembers, comparator);
                comparator.setPrioritizeTeacher(false);
                Collections.sort(listContainer, comparator);

                // Without showTeacher, head teachers are moved to the front of both copies after
                // sorting; the partition is stable, so the remaining order is kept.
                if (!showTeacher) {
                    listContainer = prioritizeMembers(listContainer);
                    gridMembers = prioritizeMembers(gridMembers);
                }

                sectionIndexData = IndexedListBuilder.createSectionIndex(listContainer, sectionKeyProvider,
                        new SectionIndexProvider(), new TeacherSectionTitleProvider(), false);
                showSectionIndexer();
                // The teacher/student indexer is hidden in this mode because the letter indexer
                // covers the list.
                if (teacherStudentIndexer != null) {
                    teacherStudentIndexer.setVisibility(View.GONE);
                }
            }
        } else if (!isListMode() && listMode == 2) {
            if (Utility.isNotEmpty(members)) {
                int size = members.size();
                listContainer = new ArrayList<GroupRelationInfo>(size);
                listContainer.addAll(members);

                ContactListView.SortKeyProvider sortKeyProvider = new ContactListView.SortKeyProvider();
                ContactListView.MemberComparator comparator = new ContactListView.MemberComparator(sortKeyProvider);
                comparator.setTeacherFirst(true);
                Collections.sort(listContainer, comparator);

                listContainer = prioritizeMembers(listContainer);
                List teachers = Utility.extractSortedContacts(listContainer);
                if (Utility.isEmpty(teachers)) {
                    // If the extraction yields nothing, the method returns before any field or
                    // adapter is touched, so the previous data stays on screen.
                    return;
                }
                // The extracted type "4" members are students (as in ContactListView): the rest,
                // teachers first, stays on top and the student header and the students follow it.
                // The list adapter treats any non-GroupRelationInfo item as a section header row
                // (view type 0).
                int studentHeaderIndex = listContainer.size();
                // The header String goes at the current end of listContainer and the extracted
                // members follow it. For example, with 5 items left the header sits at index 5 and
                // the extracted members start at index 6.
                listContainer.add(getString(R.string.user_base_info_student));
                listContainer.addAll(teachers);


                if (sectionIndexerView != null) {
                    sectionIndexerView.setVisibility(View.GONE);
                }
                sectionIndexData = new ContactIndexItem(false);
                // There is a single "~" entry at the student header, and the letter indexer is
                // hidden in this mode.
                sectionIndexData.addItem("~", studentHeaderIndex);

            }
        } else {
            // Any other mode shares one unsorted list between groupMembers, the grid and the list.
            listContainer = members;
            gridMembers = members;
        }


        // Old lists are cleared only when a different instance replaces them. handleResponse (268)
        // passes groupMembers back in, and clearing that same instance here would empty the new
        // data.
        if (groupMembers != null && groupMembers != members) {
            groupMembers.clear();
        }
        if (this.gridMembers != null && this.gridMembers != gridMembers) {
            this.gridMembers.clear();
        }

        if (this.listContainer != null && this.listContainer != listContainer) {
            this.listContainer.clear();
        }
        groupMembers = members;
        this.gridMembers = gridMembers;
        this.listContainer = listContainer;

        // Each adapter exists only after its view stub was inflated. Until then the data waits in
        // the fields, and initGridView or initListView picks it up.
        if (gridAdapter != null) {
            gridAdapter.setMembers(gridMembers);
            gridView.refresh();
        }
        if (adapter != null) {
            adapter.setItems(listContainer);
            adapter.notifyDataSetChanged();
        }

        // The new index reaches the indexer only while the indexer is visible; without an index,
        // the indexer is hidden.
        if (sectionIndexData != null) {
            this.sectionIndexData = sectionIndexData;
            if (sectionIndexerView != null && sectionIndexerView.getVisibility() == View.VISIBLE) {
                sectionIndexerView.setSectionIndexer(sectionIndexData);
            }
        } else {
            if (sectionIndexerView != null) {
                sectionIndexerView.setVisibility(View.GONE);
            }
            if (sectionIndexerView != null) {
                sectionIndexerView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Inflates the grid stub at most once; once gridView is set, later calls return at once.
     * Nothing happens before the fragment has a view.
     */
    private synchronized void initGridView() {
        if (gridView == null) {
            View view = this.getView();
            if (view != null) {
                ViewStub gridStub = (ViewStub) view.findViewById(R.id.grid_view_stub);
                if (gridStub != null) {
                    View gridView = gridStub.inflate();
                    this.gridView = (MembersGridView) gridView.findViewById(R.id.grid);
                    this.gridView.setOnGridItemClickListener(this);
                    this.gridView.setOtherItemViewFactory(new GridItemFactory());
                    gridAdapter = createGridAdapter();
                    List<GridItemInfo> gridItems = createGridItems();
                    gridAdapter.setGridItems(gridItems);

                    this.gridItems = gridItems;

                    // 有头部项时在测量后按列数计算头部占位
                    if (gridItems != null && !gridItems.isEmpty()) {
                        this.gridView.setOnMeasureListener(this);
                    }
                    // The grid starts with whatever gridMembers showMembers last stored, which may
                    // still be null.
                    gridAdapter.setMembers(gridMembers);

                    gridAdapter.setDeleteListener(this);
                    this.gridView.setMembers(gridAdapter);

                    // Runs after the grid exists so that applyDefaultShow can set the admin flags
                    // on it.
                    applyDefaultShow();
                }
            }
        }
    }


    /**
     * 处理成员数据返回，失败时提示错误
     *
     * @param response the response
     */
    protected void handleErrorResponse(Response response) {
        // A code of 1 means success in every reply this fragment reads. Any other code, or no
        // data, shows the standard error.
        GroupResp resp = (GroupResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            handleMembersResponse(resp);
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    /**
     * A null reply, a failed one or an empty relation list leaves the screen unchanged. With
     * showType set, only members whose type2 equals it are kept; if none match, showMembers
     * receives null and the shown lists are emptied.
     */
    protected void handleMembersResponse(GroupResp resp) {
        if (resp != null && resp.getCode() == 1) {
            List<GroupRelationInfo> infos = resp.getRelations();
            if (infos != null && !infos.isEmpty()) {
                if (showType != null) {
                    ArrayList<GroupRelationInfo> relationInfos = null;
                    for (GroupRelationInfo info : infos) {
                        if (info == null) {
                            continue;
                        }
                        if (showType.equals(info.getType2())) {
                            if (relationInfos == null) {
                                relationInfos = new ArrayList<GroupRelationInfo>();
                            }
                            relationInfos.add(info);
                        }
                    }
                    showMembers(relationInfos);
                } else {
                    // Copies into a new list so that filterMembers and later clear() calls act on
                    // the fragment's own list, not on the reply's.
                    ArrayList<GroupRelationInfo> gridMembers = new ArrayList<GroupRelationInfo>();
                    gridMembers.addAll(infos);
                    showMembers(gridMembers);
                }
            }
        }
    }

    protected void loadMemberCount() {
        // The "Member_Count" key is the same one onActivityCreated uses to read the cached count.
        service.getGroupMemberCount(getUserId2(), groupNumber, "Member_Count", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A group-exit broadcast always closes the fragment on return. A person-added broadcast
        // does so only when no member-select result has set pendingRefresh.
        if (memberChanged) {
            closeSelf();
        } else {
            if (addedPerson) {
                if (!pendingRefresh) {
                    closeSelf();
                }
            }
        }
    }

    protected List<GroupRelationInfo> getMembers() {
        return groupMembers;
    }

    /**
     * Redraws the member grid and the member list from the data they already hold.
     */
    protected void notifyAdapters() {
        if (gridAdapter != null) {
            // gridView is checked through gridAdapter, since both are created together in
            // initGridView.
            gridView.refresh();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Leaving select mode clears the shared selection list, hides the checkboxes and restores
        // the group name as subtitle. Returning true consumes the back press; false lets the host
        // handle it.
        if (inSelectMode) {
            inSelectMode = false;
            switchButton.setVisibility(View.VISIBLE);
            if (selectedMemberIds != null) {
                selectedMemberIds.clear();
            }
            if (adapter != null) {
                adapter.setSelectable(false);
                adapter.notifyDataSetChanged();
            }
            showTitle(groupName);
            return true;
        }
        return false;
    }

    @Override
    public void onMeasure2(MembersGridView gridView) {
        // Works out the header column count once: the listener is removed after the first measure
        // that has at least one cell. The count is taken from getNumColumns (API 11+), then
        // getNumOfColumns, and finally defaults to 4. For example, 3 header items with 4 columns
        // give the adapter a header block of 4 cells.
        if (gridAdapter != null) {
            if (gridView.getCount() >= 1) {
                gridView.setOnMeasureListener(null);
                int column = 0;
                if (Build.VERSION.SDK_INT >= 11) {
                    column = gridView.getNumColumns();
                }
                if (column < 1) {
                    column = gridView.getNumOfColumns();
                }
                if (column < 1) {
                    column = 4;
                    this.gridView.setNumColumns(column);
                }
                gridAdapter.setColumns(column);
                this.gridView.refresh();

            }
        }
    }

    @Override
    public void onSearchCleared(SearchBar view) {
        // Puts back the full listContainer, including mode-2 section headers that the search
        // filter had dropped.
        if (adapter != null) {
            adapter.setItems(listContainer);
            adapter.notifyDataSetChanged();
        }

        // The letter indexer returns only when the list is on screen and in mode 1.
        if ((listContainerView.getVisibility() == View.VISIBLE) && isListMode()) {
            sectionIndexerView.setVisibility(View.VISIBLE);
        } else {
            sectionIndexerView.setVisibility(View.GONE);
        }

        if (classInfoItem != null) {
            classInfoItem.setVisibility(View.VISIBLE);
        }

        if (clientContactItem != null) {
            clientContactItem.setVisibility(View.VISIBLE);
        }
        if (extraHeaderView != null) {
            extraHeaderView.setVisibility(View.VISIBLE);
        }

        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }

        // For TO_B builds the add row is restored only for role "1", matching what
        // applyDefaultShow hid.
        if (addMembersItem != null) {
            if (AppConfig.version == Versions.TO_B) {
                if ("1".equals(userRole)) {
                    addMembersItem.setVisibility(View.VISIBLE);
                }
            } else {
                addMembersItem.setVisibility(View.VISIBLE);
            }
        }

        if (unActiveLayout != null) {
            unActiveLayout.setVisibility(View.VISIBLE);
        }

        if (removeMembersItem != null) {
            removeMembersItem.setVisibility(View.VISIBLE);
        }

        // The unsigned row comes back only when the last count showed unsigned members.
        if (unSignItem != null) {
            if (unActiveCount > 0) {
                unSignItem.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar view, String newText) {
        // Filters a copy of listContainer, so the full data stays intact for onSearchCleared.
        // String section headers are always dropped. Name, pinyin and subject are matched
        // case-insensitively, and mobile is matched as a plain substring. For example, "li"
        // becomes "LI" and matches pinyin "LIMING". If there is no data, the adapter gets null.
        List list = null;
        if (listContainer != null && !listContainer.isEmpty()) {
            list = new ArrayList();
            list.addAll(listContainer);
            for (Iterator<Object> iter = list.iterator(); iter.hasNext(); ) {
                Object o = iter.next();
                boolean delete = true;
                if (o instanceof GroupRelationInfo) {
                    GroupRelationInfo info = (GroupRelationInfo) o;
                    String name = info.getName();
                    String mobile = info.getMobile();
                    String subject = info.getSubject();
                    String pinyin = info.getPinyin();
                    newText = newText.toUpperCase();
                    if ((name != null && name.toUpperCase().contains(newText))
                            || (pinyin != null && pinyin.toUpperCase().contains(newText))
                            || (mobile != null && mobile.contains(newText))
                            || (subject != null && subject.toUpperCase().contains(newText))) {
                        delete = false;
                    }
                }
                if (delete) {
                    iter.remove();
                }
            }
        }
        if (adapter != null) {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
        // The previous result list is cleared only when a new instance replaces it.
        if (searchResults != null && searchResults != list) {
            searchResults.clear();
        }
        searchResults = (ArrayList<GroupRelationInfo>) list;

        // While results are shown, the indexer and every header and footer row are hidden, because
        // index positions no longer match the filtered rows; onSearchCleared restores them.
        if (listContainerView.getVisibility() == View.VISIBLE) {
            sectionIndexerView.setVisibility(View.GONE);
        }

        if (classInfoItem != null) {
            classInfoItem.setVisibility(View.GONE);
        }

        if (clientContactItem != null) {
            clientContactItem.setVisibility(View.GONE);
        }
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }

        if (addMembersItem != null) {
            addMembersItem.setVisibility(View.GONE);
        }

        if (unActiveLayout != null) {
            unActiveLayout.setVisibility(View.GONE);
        }

        if (extraHeaderView != null) {
            extraHeaderView.setVisibility(View.GONE);
        }

        if (removeMembersItem != null) {
            removeMembersItem.setVisibility(View.GONE);
        }

        if (unSignItem != null) {
            unSignItem.setVisibility(View.GONE);
        }
    }

    /**
     * 显示标题
     *
     * @param title 副标题
     */
    protected void showTitle(String title) {
        // The argument only fills the subtitle. The main title is the "title" argument, or the
        // default members string when that was not given.
        UIAction.setFragmentTitle(this, this.title != null ? this.title : getString(R.string.group_info_members));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(title));
    }


    /**
     * 网格选项点击
     *
     * @param memberGrid the grid
     * @param index      the index
     * @param action     0 添加，1 删除，其他为普通项
     * @param icon       the clicked view
     * @param context    the item
     * @return 点击事件是否已经被消费
     */
    @Override
    public boolean onGridItemClick(MemberGrid memberGrid, int index, int action, View icon, Object context) {
        // action 0 starts adding members and action 1 sets bit 4 of the grid flags, which turns on
        // delete mode (see MemberGridAdapter.canDelete). Any other action is handled by what the
        // cell holds.
        boolean handled = true;
        // 添加
        if (action == 0) {
            addMembers();
            // 删除
        } else if (action == 1) {
            int flags = gridView.getFlags();
            flags |= 4;
            gridView.setFlags(flags);
        } else {
            // 先处理header, 然后处理item
            if (context instanceof GridItemInfo) {
                GridItemInfo item = (GridItemInfo) context;
                int type = item.getType();
                if (type == 1) {
                    gridView.clearExtraFlag();
                    addMembers();

                } else if (type == 2) {
                    // Type 2 toggles delete mode: if bit 4 is already set the extra flag is
                    // cleared, otherwise bit 4 is added.
                    int flags = gridView.getFlags();
                    if ((flags & 4) != 0) {
                        gridView.clearExtraFlag();
                    } else {
                        flags |= 4;
                        gridView.setFlags(flags);
                    }

                } else {
                    action = item.getAction();
                    if (action == 1) { // 查看群资料
                        gridView.clearExtraFlag();
                        openGroupInfo();

                    } else if (action == 2) { // 查看个人资料
                        gridView.clearExtraFlag();
                        startActivity(NormalActivity.buildContactProfileIntent(getActivity(), getUserId2(),
                                groupNumber, null, false));

                    } else if (action == 3) {
                        gridView.clearExtraFlag();
                        // The notice page opens, but the click still reports unhandled to the
                        // grid.
                        startActivity(NormalActivity.createGroupNoticeIntent(getActivity(), groupNumber, groupId,
                                groupName));
                        handled = false;

                    } else {
                        handled = false;
                    }
                }

            } else if (context instanceof GroupRelationInfo) {
                onMemberClick(index, (GroupRelationInfo) context, icon);

            } else {
                // A tap on an empty or padding cell leaves delete mode and reports the click as
                // unhandled.
                if ((gridView.getFlags() & 4) != 0) {
                    gridView.clearExtraFlag();
                }
                handled = false;
            }
        }

        return handled;
    }

    /**
     * 在列表里面添加头部item
     *
     * @param inflater 用于加载图标的
     * @param icon     图标
     * @param text     文字
     * @param tag      标签
     * @return 加载到界面的view
     */
    protected View addHeaderItem(LayoutInflater inflater, int icon, CharSequence text, String tag) {
        // Each row gets its own LinearLayout wrapper. The tag is stored under R.id.tag_obj, which
        // onClick reads to choose the action. The header is added with null data and as not
        // selectable, so clicks reach onClick rather than onItemClick.
        LinearLayout layout = new LinearLayout(getActivity());
        View itemView = inflater.inflate(R.layout.group_member_header_item, layout, false);
        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) itemView.findViewById(R.id.title)).setText(text);
        itemView.setTag(R.id.tag_obj, tag);
        layout.addView(itemView);
        itemView.setOnClickListener(this);

        listView.addHeaderView(layout, null, false);
        return itemView;
    }

    protected View addFooterItem(LayoutInflater inflater, int icon, CharSequence text, String tag) {
        LinearLayout layout = new LinearLayout(getActivity());
        View itemView = inflater.inflate(R.layout.group_member_header_item, layout, false);
        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) itemView.findViewById(R.id.title)).setText(text);
        itemView.setTag(R.id.tag_obj, tag);
        layout.addView(itemView);
        itemView.setOnClickListener(this);

        // Same as addHeaderItem, but the row goes below the list; it is used for the admin's
        // remove row.
        listView.addFooterView(layout, null, false);
        return itemView;
    }

    protected synchronized void onMemberClick(int position, GroupRelationInfo context, View icon) {
        // 选择模式下切换选中状态
        if (listView != null && listView.getVisibility() == View.VISIBLE && inSelectMode) {
            Long relatedId = context.getRelatedId();
            if (relatedId != null) {
                if (selectedMemberIds == null) {
                    selectedMemberIds = new ArrayList<Long>();
                }

                boolean selected = true;
                boolean updated = false;
                if (selectedMemberIds.contains(relatedId)) {
                    selectedMemberIds.remove(relatedId);
                    selected = false;
                } else {
                    selectedMemberIds.add(relatedId);
                }
                // 更改UI必须放在更新数据后面以保持状态一致
                Object tag = icon.getTag();
                // When the tapped row's holder is at hand, its checkbox is updated directly and a
                // full redraw is skipped. Otherwise notifyDataSetChanged redraws from the shared
                // id list.
                if (tag instanceof ContactViewHolder) {
                    ((ContactViewHolder) tag).checkBox.setChecked(selected);
                    updated = true;
                }

                if (adapter != null) {
                    adapter.setSelectedIds(selectedMemberIds);
                    if (!updated) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        } else {
            // 查看个人资料
            startActivity(NormalActivity.buildContactProfileIntent(getActivity(), context.getUserId(),
                    groupNumber, context.getName(), false));
        }
    }

    protected void onMemberItemClicked() {

    }

    /**
     * 成员缓存的 key
     *
     * @return
     */
    protected String getMemberCacheKey() {
        // Group type "5" uses the "school_members" key, the same request type loadMembers sends,
        // so the cached reply and the fresh one share a key.
        return GroupManager.buildFileGroupKey(getUserId2(), "5".equals(groupType) ? "school_members" : "group_members", groupNumber, (String) null);
    }

    /**
     * 加载群成员数据
     */
    protected void loadMembers(long ts) {
        // ts is the timestamp of the cached reply, or 0 when there is none; the same member
        // request with 0 is used after changes to get a full list.
        String uid = getUserId2();
        String requestType = "group_members";
        if ("5".equals(groupType)) {
            requestType = "school_members";
        }
        // With showTeacher the user-by-type request (type 2) is sent instead, and ts is not used.
        if (showTeacher) {
            getService().getUserListByType(groupNumber, Integer.valueOf("2").intValue(), getUserId2(), new WeakRefResponseListener(this));
        } else {
            service.getMembers(uid, groupType, groupNumber, requestType, true, ts, new WeakRefResponseListener(this));
        }
    }

    /**
     * 班主任排在前面
     *
     * @param members
     * @return
     */
    protected List prioritizeMembers(List<GroupRelationInfo> members) {
        // Stable partition: members whose isHeadteacher matches ENABLED (ignoring case) come
        // first, and all others keep their relative order. For example, [A, B(head), C] becomes
        // [B, A, C]. A new list is returned and the input is not changed.
        List<GroupRelationInfo> list0 = new ArrayList<GroupRelationInfo>();
        List<GroupRelationInfo> list1 = new ArrayList<GroupRelationInfo>();
        String isHead = String.valueOf(Constants.YesNoFlag.ENABLED);
        for (GroupRelationInfo info : members) {
            if (StringUtils.isSameIgnoreCase(isHead, info.getIsHeadteacher())) {
                list0.add(info);
            } else {
                list1.add(info);
            }
        }
        if (!list1.isEmpty()) {
            list0.addAll(list1);
        }

        return list0;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the back button, the grid delete button, the two title
        // buttons and the header and footer rows.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideSoftInput(getActivity(), this.getView());
            getActivity().onBackPressed();

        } else if (id == R.id.delete) {
            // The member comes from the tag MemberGridAdapter.getView puts on the delete button.
            // After confirmation, removeMembers sends request 268, whose reply handleResponse
            // processes.
            GroupRelationInfo r = (GroupRelationInfo) v.getTag();
            if (r != null) {
                final Long relatedId = r.getRelatedId();
                if (relatedId != null) {
                    progressDialog4 = UIAction.createMgDialog(getActivity());
                    progressDialog4.setMessage(getString(R.string.group_members_delete_confirm_msg, StringUtils.nullToEmpty(r.getName())));
                    progressDialog4.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                    progressDialog4.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeMembers(new long[]{relatedId});
                                }
                            });
                    progressDialog4.show();
                }
            }

            // 右上角按钮
        } else if (id == R.id.title_right_img_btn) {
            // Flips between list and grid, creating whichever one is missing. Going back to the
            // list empties the search text.
            if ((listContainerView != null) && (listContainerView.getVisibility() == View.VISIBLE)) {
                initGridView();
                gridView.setVisibility(View.VISIBLE);
                if (listContainerView != null) {
                    listContainerView.setVisibility(View.GONE);
                }
                this.switchButton.setImageResource(R.drawable.ic_switch_to_list);
                KeyboardUtils.hideSoftInput(getActivity(), this.getView());
            } else {
                initListView();
                listContainerView.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.setVisibility(View.GONE);
                }
                this.switchButton.setImageResource(R.drawable.ic_switch_to_grid);
                if (searchEdit.length() > 0) {
                    searchEdit.setText("");
                }
            }

            // 右上角按钮二
        } else if (id == R.id.title_right_btn) {
            // Ignores clicks while the button is not visible.
            if (v.getVisibility() == View.VISIBLE) {
                addMembers();
            }

        } else if (id == R.id.item) {
            // The tag set in addHeaderItem, addListHeaderItem or addFooterItem decides which
            // screen opens.
            String tag = (String) v.getTag(R.id.tag_obj);
            if ("group_info".equals(tag)) {
                openGroupInfo();

            } else if ("my_info".equals(tag)) {
                startActivity(NormalActivity.buildContactProfileIntent(getActivity(), getUserId2(), groupNumber,
                        null, false));

            } else if ("add_members".equals(tag)) {
                addMembers();

            } else if ("class_group_info".equals(tag)) {
                startActivity(NormalActivity.createGroupNoticeIntent(getActivity(), groupNumber, groupId, groupName));
            } else if ("client_contact".equals(tag)) {
                startActivity(NormalActivity.createResourceIntent(getActivity(), groupId, groupNumber, groupName));

            } else if ("remove_members".equals(tag)) {
                // Opens the multi-member picker in removal mode, passing a list that holds only
                // the current user's id.
                final ArrayList<String> users = new ArrayList<String>();
                users.add(getUserId2());
                startActivity(NormalActivity.buildMultiFilterIntent(getActivity(), groupId, groupNumber, groupName, true, groupType, users));

            } else if ("un_sign_members".equals(tag)) {
                startActivity(NormalActivity.createGroupTypeIntent(getActivity(), groupNumber, groupName, groupType));

            }
        } else if (id == R.id.tip_item) {
            startActivity(NormalActivity.createGroupTypeIntent(getActivity(), groupNumber, groupName, groupType));
        }
    }

    /**
     * 添加成员
     */
    protected void addMembers() {
        // Type "16" groups with a parent pick members from the parent group (result code 2). Other
        // groups use member select (result code 1), which requires a groupId. Current user ids are
        // passed so the picker knows who is already in; the list is null when there are no
        // members.
        if ("16".equals(groupType) && !StringUtils.isEmpty(parentGroupNumber)) {
            final ArrayList<String> users;
            if (groupMembers != null && !groupMembers.isEmpty()) {
                users = new ArrayList<String>();
                for (GroupRelationInfo info : groupMembers) {
                    users.add(info.getUserId());
                }
            } else {
                users = null;
            }
            startActivityForResult(NormalActivity.buildAddGroupMembersIntent(getActivity(), parentGroupNumber,
                    parentGroupName, null, users, groupNumber), 2);
        } else {
            if (groupId != null) {
                final ArrayList<String> users;
                if (groupMembers != null && !groupMembers.isEmpty()) {
                    users = new ArrayList<String>();
                    for (GroupRelationInfo info : groupMembers) {
                        users.add(info.getUserId());
                    }
                } else {
                    users = null;
                }
                startActivityForResult(NormalActivity.buildMemberSelectIntent(
                        getActivity(), groupId, groupNumber, groupName, groupType, users), 1);
            }
        }
    }

    /**
     * 打开群信息
     */
    protected void openGroupInfo() {

        // Types "12", "13" and "14" open the type detail page, "16" opens the group detail page,
        // and every other type opens the group-number page.
        if ("12".equals(groupType)
        || "13".equals(groupType) || "14".equals(groupType)) {
            startActivity(NormalActivity.createGroupTypeDetailIntent(getActivity(), groupId, groupNumber, groupType));
        } else if ("16".equals(groupType)) {
            startActivity(NormalActivity.createGroupDetailIntent(getActivity(), groupId, groupNumber));
        } else {
            startActivity(NormalActivity.createGroupNumberIntent(getActivity(), groupId, groupNumber));
        }
    }

    /**
     * 获取网格图标
     *
     * @return 网格头部
     */
    protected List<GridItemInfo> createGridItems() {
        // Returning null means the grid has no header cells and no measure listener is set;
        // subclasses override this to add cells.
        return null;

    }

    /**
     * 获取indexer字母图标
     *
     * @return 字母图标
     */
    protected int getIndexerDrawable() {
        // Class-like group types ("2", "5", "6", "12", "13", "14") get the class indexer drawable;
        // all others get the plain one.
        return "2".equals(groupType) || "12".equals(groupType) ||
                "13".equals(groupType) || "14".equals(groupType) ||
                "6".equals(groupType) || "5".equals(groupType) ?
                R.drawable.section_indexer_class : R.drawable.section_indexer;
    }

    /**
     * 页面创建的时候做一些事情
     *
     * @param savedInstanceState 如果Fragment从前一次保存的状态重建，则这是前一次保存的状态
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: the title is set, then the handler and the service are created, then
        // cached data is shown, and only then are requests and receivers set up.
        final String uid = getUserId2();

        // 群资料信息
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, uid);
        if (groupInfo2 != null) {
            groupName = groupInfo2.getName();
        }

        showTitle(groupName);

        initHandler();
        service = new GroupManager(getActivity().getApplicationContext());

        {
            // Cached members appear at once and the request carries the cached timestamp. When
            // getMemberCacheKey is empty, neither the cache nor the network is used.
            Long ts = null;
            String key = getMemberCacheKey();
            if (!StringUtils.isEmpty(key)) {
                GroupResp resp = Utility.loadCacheJson(getActivity(), uid, key, GroupResp.class);
                if (resp != null) {
                    ts = resp.getTs();
                    handleMembersResponse(resp);
                }
                loadMembers(ts == null ? 0 : ts.longValue());
            }
        }

        {
            // A cached count is shown only when its code is 1.
            String key = GroupManager.buildFileGroupKey(uid, "Member_Count", groupNumber, (String) null);
            UserStatisticsResp resp = Utility.loadCacheJson(getActivity(), uid, key, UserStatisticsResp.class);
            if (resp != null) {
                if (resp.getCode() == 1) {
                    updateMemberCounts(resp);
                }
            }
        }

        // needCount is set in addHeaderAndFooterItems, which runs during initListView in onViewCreated. That
        // happens before this method, so the flag is already known here.
        if (needCount) {
            loadMemberCount();
        }

        // Every receiver registered here is unregistered in onDestroyView.
        exitReceiver = new MemberChangeReceiver();
        GroupManager.registerReceiver3(getActivity(), exitReceiver, createGroupFilter());

        personReceiver = new PersonChangeReceiver();
        GroupManager.registerReceiver3(getActivity(), personReceiver, createMemberFilter());
        editNameReceiver = new GroupNameReceiver();
        GroupManager.registerReceiver3(getActivity(), editNameReceiver, new IntentFilter("cn.soldalix.yjl.ly.action.EDIT_GROUP_NAME"));

        // MGReceiver is unregistered separately, through unregister() in onDestroyView.
        closeReceiver = new MGReceiver(GroupMembersFragment.this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int action) {
                closeSelf();
            }
        }, "cn.soldalix.yjl.ly.action.CLOSE_FRAGMENT");
    }

    protected GroupManager getService() {
        return service;
    }

    private class GroupNameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while the fragment is detached or when they are for another
            // group.
            if (!isAdded()) {
                return;
            }

            if (!StringUtils.nullSafeEquals(intent.getStringExtra("group_number"), groupNumber)) {
                return;
            }

            groupName = intent.getStringExtra("group_name");
            // The title is updated in a Runnable posted to switchButton. isAdded is checked again
            // because the fragment may detach before that Runnable runs.
            switchButton.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showTitle(groupName);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and unknown request codes, go to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: {
                // Member select (1) passes the data on and finishes; pendingRefresh then keeps
                // onResume from closing again because of addedPerson.
                setResultAndFinish(data);
                pendingRefresh = true;
                break;
            }

            case 2: {
                String requestType = "group_members";
                if ("5".equals(groupType)) {
                    requestType = "school_members";
                }
                // Parent-group add (2) refetches the full member list with timestamp 0.
                service.getMembers(getUserId2(), groupType, groupNumber, requestType, true, 0, new WeakRefResponseListener(this));
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 移出群成员
     *
     * @param ids 成员ID
     */
    private void removeMembers(long[] ids) {
        // Request id 268 ties the reply to the removal branch in handleResponse, which also
        // dismisses this progress.
        service.exitGroups(ids, groupNumber, 268, new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, false);
    }


    /**
     * 页面创建的时候读取参数
     *
     * @param savedInstanceState 如果Fragment从前一次保存的状态重建，则这是前一次保存的状态
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Defaults apply when an argument is absent: show_header is true, show_teacher is false
        // and default_show is 0.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            defaultShow = args.getInt("default_show");
            fromDetail = args.getBoolean("from_detail");
            title = args.getString("title");
            parentId = args.getString("parent_id");
            parentGroupNumber = args.getString("parent_group_number");
            parentGroupName = args.getString("parent_group_name");
            parentGroupType = args.getString("parent_group_type");
            showType = args.getString("show_type");
            showHeader = args.getBoolean("show_header", true);
            showTeacher = args.getBoolean("show_teacher", false);
        }
    }

    /**
     * 释放接收器、对话框和数据
     */
    @Override
    public void onDestroyView() {
        // Undoes onActivityCreated's receivers, dismisses the confirm dialog and clears all cached
        // lists so adapters hold no data.
        super.onDestroyView();

        if (personReceiver != null) {
            GroupManager.unregisterReceiver3(getActivity(), personReceiver);
            personReceiver = null;
        }
        if (exitReceiver != null) {
            GroupManager.unregisterReceiver3(getActivity(), exitReceiver);
            exitReceiver = null;
        }
        if (editNameReceiver != null) {
            GroupManager.unregisterReceiver3(getActivity(), editNameReceiver);
            editNameReceiver = null;
        }

        if (progressDialog4 != null) {
            if (progressDialog4.isShowing()) {
                progressDialog4.dismiss();
            }
            progressDialog4 = null;
        }

        if (groupMembers != null) {
            groupMembers.clear();
        }
        if (gridMembers != null) {
            gridMembers.clear();
        }

        if (listContainer != null) {
            listContainer.clear();
        }

        if (removedIds != null) {
            removedIds.clear();
        }
        if (selectedMemberIds != null) {
            selectedMemberIds.clear();
        }
        if (gridItems != null) {
            gridItems.clear();
        }

        if (closeReceiver != null) {
            closeReceiver.unregister();
            closeReceiver = null;
        }
    }

    private class MemberChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the change; the fragment closes on the next onResume.
            if (!isAdded()) {
                return;
            }
            if (!StringUtils.nullSafeEquals(intent.getStringExtra("group_number"), groupNumber)) {
                return;
            }
            memberChanged = true;

        }
    }

    private class PersonChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any member-change broadcast reloads the full list (timestamp 0) and, when enabled,
            // the count. No group number is checked here.
            if (!isAdded()) {
                return;
            }

            loadMembers(0);
            if (needCount) {
                loadMemberCount();
            }

            String action = intent.getAction();
            if ("cn.soldalix.yjl.ly.action.ADD_PERSON".equals(action)) {
                addedPerson = true;

            }
        }
    }

    /**
     * 成员网格适配器
     */
    public class MemberGridAdapter extends MemberItemBase {

        /**
         * Grid adapter whose first cells are header items padded to whole rows, followed by
         * members.
         */
        private LayoutInflater inflater;
        private List<GroupRelationInfo> members;
        private List<GridItemInfo> gridItems;
        private View.OnClickListener deleteListener;
        private String currentUserId;
        private int columns;
        /**
         * Computed inside getCount; getItem and getView rely on it, so getCount must run before
         * them.
         */
        private int headerCount;

        public MemberGridAdapter(Context context, String uid) {
            inflater = LayoutInflater.from(context);
            currentUserId = uid;
        }

        protected LayoutInflater getInflater() {
            return inflater;
        }

        @Override
        public View getView(View itemView, LayoutInflater inflater, ViewGroup parent, int position) {
            GridViewHolder holder;
            if (itemView == null) {
                // The delete icon and its listener are set only when a cell is created, so
                // setDeleteListener must be called before the first getView.
                itemView = this.inflater.inflate(R.layout.members_grid_item_del, parent, false);
                holder = new GridViewHolder();
                itemView.setTag(holder);
                holder.icon = (ImageView) itemView.findViewById(R.id.icon);
                holder.name = (TextView) itemView.findViewById(R.id.name);
                holder.deleteButton = (ImageView) itemView.findViewById(R.id.delete);
                if (holder.deleteButton != null) {
                    holder.deleteButton.setImageResource(getDeleteIconRes());
                    if (deleteListener != null) {
                        holder.deleteButton.setOnClickListener(deleteListener);
                    }
                }

            } else {
                holder = (GridViewHolder) itemView.getTag();
            }

            // Header positions show their item's icon and title; padding positions past the last
            // item stay blank, and neither kind shows a delete icon.
            if (headerCount > 0 && position < headerCount) {
                if (position < gridItems.size()) {
                    GridItemInfo item = gridItems.get(position);
                    ImageDisplayUtils.cancelDisplay(holder.icon);
                    holder.icon.setImageResource(item.getIcon());
                    holder.name.setText(StringUtils.nullToEmpty(item.getTitle()));

                } else {
                    ImageDisplayUtils.cancelDisplay(holder.icon);
                    holder.icon.setImageResource(R.drawable.transparent);
                    holder.name.setText("");
                }

                if (holder.deleteButton != null) {
                    holder.deleteButton.setVisibility(View.GONE);
                }

            } else {
                GroupRelationInfo gi = (GroupRelationInfo) getItem(position);
                if (gi != null) {
                    holder.name.setText(StringUtils.nullToEmpty(gi.getName()));
                    ImageDisplayUtils.displayAvatar(holder.icon, gi.getAvatarUrl());

                    if (holder.deleteButton != null) {
                        if (deleteListener != null) {
                            // The member is stored on the delete button so that onClick can find
                            // who to remove.
                            holder.deleteButton.setTag(gi);
                        }
                        if (canDelete(gi.getUserId())) {
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.deleteButton.setVisibility(View.GONE);
                        }
                    }

                } else {
                    holder.name.setText("");
                    ImageDisplayUtils.cancelDisplay(holder.icon);
                    holder.icon.setImageResource(R.drawable.ic_avatar_def_2);

                    if (holder.deleteButton != null) {
                        holder.deleteButton.setVisibility(View.GONE);
                    }
                }
            }

            return itemView;
        }

        @Override
        public Object getItem(int position) {
            Object o = null;
            // Header positions return their GridItemInfo, padding positions return null, and later
            // positions are shifted into members. For example, with 3 items and headerCount 4,
            // position 3 gives null and position 4 gives members[0].
            if (headerCount > 0 && position < gridItems.size()) {
                o = gridItems.get(position);
            } else if (position >= headerCount) {
                o = members.get(position - headerCount);
            }
            return o;
        }

        public void setDeleteListener(View.OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        public void setMembers(List<GroupRelationInfo> members) {
            this.members = members;
        }

        protected boolean canDelete(String userId) {
            // Delete icons show only while bit 4 of the grid flags is set, and never on the
            // current user's own cell.
            return (getFlag() & 4) != 0 && !StringUtils.nullSafeEquals(userId, currentUserId);
        }

        @Override
        public int getCount() {
            // With no members, the header count is exactly the number of header items. With
            // members and a known column count, it is rounded up to whole rows: 3 items in 4
            // columns give 4, so 10 members make 14 cells. Before columns are known, the earlier
            // headerCount is left as it is and only members are counted.
            int size = members != null ? members.size() : 0;
            if (size < 1 && gridItems != null) {
                headerCount = gridItems.size();
                size = headerCount;
            } else if (gridItems != null && !gridItems.isEmpty() && columns > 0) {
                headerCount = ((int) Math.ceil(gridItems.size() / (float) columns)) * columns;
                size += headerCount;
            }

            return size;
        }

        public void setColumns(int column) {
            this.columns = column;
        }

        public void setGridItems(List<GridItemInfo> gridItems) {
            this.gridItems = gridItems;
        }

        protected int getDeleteIconRes() {
            return R.drawable.ic_grid_item_delete;
        }

        /**
         * Grid holder
         */
        public class GridViewHolder {
            public ImageView icon;
            public TextView name;
            public ImageView deleteButton;
        }
    }

    /**
     * List adapter whose items are either GroupRelationInfo rows (view type 1) or String section
     * headers (view type 0).
     */
    public static class MemberListAdapter extends SectionedListAdapter {
        private LayoutInflater inflater;
        private Context context;

        private String selectedUserId;

        private boolean selectable;
        private ArrayList<Long> selectedIds;


        public MemberListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        protected int getDividerRes(int viewType, boolean isSectionHeader) {
            int res;
            if (isSectionHeader) {
                // Section headers get the notify-item background and member rows get the one
                // without a divider.
                res = R.drawable.bg_notify_list_item;
            } else {
                res = R.drawable.bg_pref_item_divider_none;
            }
            return res;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int itemType) {
            View itemView = convertView;
            switch (itemType) {
                case 0: {
                    final SectionHeaderHolder holder;
                    if (convertView == null) {
                        itemView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHeaderHolder();
                        itemView.setTag(holder);
                        holder.bindViews(itemView);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }
                    // Section rows show the String item as it stands.
                    holder.sectionTitleText.setText(String.valueOf(getItem(position)));
                    break;
                }
                case 1: {
                    final ContactViewHolder holder;

                    if (itemView == null) {
                        itemView = inflater.inflate(R.layout.group_member_list_item, parent, false);
                        holder = new ContactViewHolder();
                        itemView.setTag(holder);
                        holder.bindViews(itemView);
                        holder.iconView = (ImageView) itemView.findViewById(R.id.icon);
                        holder.nameText = (TextView) itemView.findViewById(R.id.name);
                        holder.subjectsText = (TextView) itemView.findViewById(R.id.subjects);
                        holder.mobileText = (TextView) itemView.findViewById(R.id.mobile_num);
                        holder.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                        holder.headTeacherText = (TextView) itemView.findViewById(R.id.head_teacher);
                    } else {
                        holder = (ContactViewHolder) itemView.getTag();
                    }

                    GroupRelationInfo info = (GroupRelationInfo) getItem(position);
                    bindMember(info, holder);
                    break;
                }
            }
            return itemView;
        }

        protected void bindMember(GroupRelationInfo info, ContactViewHolder holder) {
            if (info != null) {
                ImageLoader.loadAvatar(context, info.getAvatarUrl(), holder.iconView);
                holder.nameText.setText(StringUtils.nullToEmpty(info.getName()));
                String userType = info.getUserType();
                String studentNo = info.getStudentNo();
                // For user types "4" and "2" the second line shows the student number when
                // present, otherwise the mobile. Type "1" shows the job instead of the subject.
                if ("4".equals(userType) || "2".equals(userType)) {
                    holder.mobileText.setText(StringUtils.isEmpty(studentNo) ? (StringUtils.nullToEmpty(info.getMobile())) : studentNo);
                } else {
                    holder.mobileText.setText(StringUtils.nullToEmpty(info.getMobile()));
                }
                holder.subjectsText.setText("1".equals(info.getUserType())
                        ? StringUtils.nullToEmpty(info.getJob()) : StringUtils.nullToEmpty(info.getSubject()));

                // The head-teacher badge follows the same ENABLED comparison as prioritizeMembers.
                holder.headTeacherText.setVisibility(StringUtils.isSameIgnoreCase(String.valueOf(Constants.YesNoFlag.ENABLED),
                        info.getIsHeadteacher()) ? View.VISIBLE : View.GONE);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_avatar_def_2);
                holder.nameText.setText("");
                holder.subjectsText.setText("");
                holder.mobileText.setText("");
                holder.headTeacherText.setVisibility(View.GONE);
            }

            bindCheckbox(info, holder);
        }

        public void setSelectedUserId(String uid) {
            selectedUserId = uid;
        }

        public void setSelectedIds(ArrayList<Long> selectedIds) {
            // Clears the previous list when a different one replaces it, so the caller's old list
            // is emptied too.
            if (this.selectedIds != null) {
                if (this.selectedIds != selectedIds) {
                    this.selectedIds.clear();
                }
            }
            this.selectedIds = selectedIds;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public boolean isSelectable() {
            return selectable;
        }

        @Override
        protected boolean isSelectableType(int position, int itemType) {
            // Section headers are never clickable. Outside select mode every member row is, and in
            // select mode the row of selectedUserId is not.
            if (itemType == 1) {
                if (!selectable) {
                    return true;
                }
                GroupRelationInfo info = (GroupRelationInfo) getItem(position);
                if (info != null && !StringUtils.nullSafeEquals(selectedUserId, info.getUserId())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * @param info   群员
         * @param holder 列表项
         */
        protected void bindCheckbox(GroupRelationInfo info, ContactViewHolder holder) {
            // In select mode the current user's checkbox is INVISIBLE, keeping the row layout
            // aligned with the others. Outside select mode, or for members without a relatedId, it
            // is GONE.
            if (selectable && info != null && info.getRelatedId() != null) {
                if (StringUtils.nullSafeEquals(selectedUserId, info.getUserId())) {
                    holder.checkBox.setVisibility(View.INVISIBLE);

                } else {
                    holder.checkBox.setChecked(selectedIds != null && selectedIds.contains(info.getRelatedId()));
                    holder.checkBox.setVisibility(View.VISIBLE);
                }

            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return (getItem(position) instanceof GroupRelationInfo) ? 1 : 0;
        }
    }

    /**
     * Build index entry key
     */
    public class MemberSortKeyProvider implements IndexedListBuilder.SectionKeyProvider<GroupRelationInfo> {

        @Override
        public String getSectionKey(GroupRelationInfo info) {
            // Keys sort teachers first ("01", type "2" unless showTeacher), then pinyin starting
            // with A–Z ("10" + pinyin), then everything else ("30" + pinyin, or plain "30"). For
            // example, pinyin "wang" gives "10WANG".
            String key;
            if (info == null) {
                key = "30";
            } else {
                String pinyin = info.getPinyin();
                if (pinyin != null) {
                    pinyin = pinyin.toUpperCase();
                }
                String userType = info.getUserType();
                if ("2".equals(userType) && !showTeacher) {
                    key = "01";
                } else if (pinyin == null) {
                    key = "30";
                } else if (pinyin.length() < 1) {
                    key = "30" + pinyin;
                } else {
                    char c = pinyin.charAt(0);
                    if (c >= 'A' && c <= 'Z') {
                        key = "10" + pinyin;
                    } else {
                        key = "30" + pinyin;
                    }
                }
            }

            return key;
        }
    }

    /**
     * Build index section
     */
    public class SectionIndexProvider implements IndexedListBuilder.ItemLabelFunction<GroupRelationInfo> {

        @Override
        public String getSectionText(GroupRelationInfo item, String groupKey) {
            // "01" keys become "*" and "10" keys become their first pinyin letter (for example,
            // "10WANG" gives "W"); everything else becomes "#".
            String label;
            if (groupKey != null && groupKey.startsWith("01")) {
                label = "*";
            } else if (groupKey != null && groupKey.startsWith("10")) {
                label = String.valueOf(groupKey.charAt(2));
            } else {
                label = "#";
            }
            return label;
        }
    }

    /**
     * 分组标题，"*" 分组显示为老师
     */
    public class TeacherSectionTitleProvider implements IndexedListBuilder.ItemLabelWithContextFunction<GroupRelationInfo> {

        @Override
        public String getExtraSection(GroupRelationInfo item, String sectionKey, String sectionTitle) {
            // The "*" teacher section is shown with the localized teacher title; other titles pass
            // through.
            if ("*".equals(sectionTitle)) {
                sectionTitle = getString(R.string.list_section_teacher);
            }
            return sectionTitle;
        }
    }

    /**
     * Comparator
     */
    class MemberSortComparator implements Comparator {

        private MemberSortKeyProvider sectionKeyProvider;
        private boolean prioritizeTeacher;

        public MemberSortComparator(MemberSortKeyProvider sectionKeyProvider) {
            this.sectionKeyProvider = sectionKeyProvider;
        }

        public int compareMembers(GroupRelationInfo o1, GroupRelationInfo o2) {
            // Null members sort last; with both null the result is 1. With prioritizeTeacher, user
            // type "2" precedes all others before section keys are compared. Keys are rebuilt on
            // each comparison.
            int ret = 1;
            if (o1 != null && o2 != null) {
                if (prioritizeTeacher) {
                    String type1 = o1.getUserType();
                    String type2 = o2.getUserType();
                    if ("2".equals(type1) && !"2".equals(type2)) {
                        return -1;
                    } else if (!"2".equals(type1) && "2".equals(type2)) {
                        return 1;
                    }
                }
                ret = sectionKeyProvider.getSectionKey(o1).compareTo(sectionKeyProvider.getSectionKey(o2));
            } else if (o1 != null) {
                ret = -1;
            }
            return ret;
        }

        public void setPrioritizeTeacher(boolean prioritizeTeacher) {
            this.prioritizeTeacher = prioritizeTeacher;
        }


        @Override
        public int compare(Object lhs, Object rhs) {
            return compareMembers((GroupRelationInfo) lhs, (GroupRelationInfo) rhs);
        }
    }

    protected void showSectionIndexer() {
        if (sectionIndexerView != null) {
            sectionIndexerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化列表视图
     */
    protected synchronized void initListView() {
        // Inflates the list stub once. Its own search bar layout is removed, because the
        // fragment-level bar set up in onViewCreated is used instead.
        if (listContainerView == null) {
            View view = this.getView();
            if (view != null) {
                ViewStub listStub = (ViewStub) view.findViewById(R.id.list_view_stub);
                if (listStub != null) {
                    View listView = listStub.inflate();
                    this.listContainerView = listView;
                    this.listView = (ListView) listView.findViewById(R.id.list);
                    this.listView.setOnItemClickListener(this);
                    this.listView.setOnScrollListener(this);

                    View barLayout = listView.findViewById(R.id.search_bar_layout);
                    ((ViewGroup) barLayout.getParent()).removeView(barLayout);

                    // applyDefaultShow loads userRole before addHeaderAndFooterItems reads it to
                    // decide on the admin rows.
                    applyDefaultShow();

                    // Header and footer rows are added before setAdapter, which ListView requires
                    // on older platform versions.
                    if (showHeader) {
                        addHeaderAndFooterItems();
                    }

                    onListViewInit();

                    if (sectionIndexData == null) {
                        sectionIndexData = new ContactIndexItem(false);
                    }
                    // Both indexers share the same index data; showMembers decides which one is
                    // visible.
                    sectionIndexerView = UIAction.initListIndexer(listView, R.id.section_indexer, getIndexerDrawable(),
                            SectionIndexerView.sectionChars, sectionIndexData, this.listView);

                    teacherStudentIndexer = UIAction.initListIndexer(listView, R.id.teacher_student_indexer,
                            R.drawable.tearcher_student, SectionIndexerView.specialChars, sectionIndexData, this.listView);

                    adapter = createListAdapter();
                    adapter.setItems(listContainer);
                    this.listView.setAdapter(adapter);
                    // The stored sort type is read only after the adapter is set, so it takes
                    // effect on the next showMembers call.
                    if (!"5".equals(groupType)) {
                        listMode = AppPreferences.getSortType(getActivity(), groupNumber);
                    }
                }
            }
        }
    }

    /**
     * onListViewInit
     */
    protected void onListViewInit() {
    }

    protected MemberListAdapter createListAdapter() {
        final MemberListAdapter adapter = new MemberListAdapter(getActivity());
        // Marking the current user as selectedUserId keeps that user's row out of selection.
        adapter.setSelectedUserId(getUserId2());
        return adapter;
    }

    protected MemberGridAdapter createGridAdapter() {
        return new MemberGridAdapter(getActivity(), getUserId2());
    }

    protected ListView getListView() {
        return listView;
    }

    protected MemberGridExtGridView getGridView() {
        return gridView;
    }

    /**
     * 手指开始拖动时隐藏键盘
     *
     * @param view  ListView的view
     * @param state 当前的state
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;

            // The soft keyboard is hidden as soon as the user drags the list.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (searchEdit != null) {
                    KeyboardUtils.hideSoftInput(getActivity(), searchEdit.getWindowToken());
                }
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    /**
     * item滚动时
     *
     * @param view             ListView的view
     * @param firstVisibleItem 第一个可见的item
     * @param visibleItemCount 可见item的数量
     * @param totalItemCount   全部的item数量
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 当ListItem被点击时
     *
     * @param parent   所在的ListView
     * @param view     被点击的item
     * @param position item的position
     * @param rowId    item的id
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Header, footer and section rows are not selectable, so only member rows reach this cast.
        onMemberClick(position, (GroupRelationInfo) parent.getItemAtPosition(position), view);
        onMemberItemClicked();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With default_show 1 the grid is built first and the list and search bar stay uninflated;
        // otherwise the search bar and the list are set up.
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        switchButton = UIAction.setRightImageButton(view, R.drawable.ic_switch_to_grid, this);
        if (defaultShow == 1) {
            applyDefaultShow();
            initGridView();
            this.switchButton.setImageResource(R.drawable.ic_switch_to_list);
        } else {
            searchBarLayout = (LinearLayout) view.findViewById(R.id.search_bar_layout);
            searchBar = (SearchBar) view.findViewById(R.id.search_bar);
            searchBar.setOnSearchListener(this);

            searchEdit = searchBar.getEditText();
            searchBarLayout.setVisibility(View.VISIBLE);
            // Keeps the keyboard from popping up over the list when the screen opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            initListView();
        }

        // The switch button is hidden at the end of both branches; onBackPressed shows it again.
        switchButton.setVisibility(View.GONE);
    }

    /**
     * 根据当前用户的群角色设置网格模式和添加成员项
     */
    protected void applyDefaultShow() {
        // The role is queried once and cached. Role "1" with a visible grid sets flags 3, which
        // leaves bit 4 (delete mode) off. In TO_B builds, non-admins lose the add row.
        if (userRole == null) {
            String uid = getUserId2();
            userRole = ContentQueries.GroupMember.queryType(getActivity(), groupNumber, uid, uid);
        }
        if (userRole != null) {
            if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                if ("1".equals(userRole)) {
                    gridView.setFlags(3);
                }
            }

            if (addMembersItem != null) {
                if (AppConfig.version == Versions.TO_B) {
                    if (!"1".equals(userRole)) {
                        addMembersItem.setVisibility(View.GONE);
                    }
                }
            }
        }

        if ((listView != null) && (listView.getVisibility() == View.VISIBLE)) {
        }
    }

    /**
     * 从网络获取到数据以后 需要做的事情
     *
     * @param response
     */
    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment detached are dropped.
        if (!isAdded()) {
            return;
        }

        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {
            // 群成员加载
            case 261: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // A successful member load tells other screens, through a GET_MEMBERS
                    // broadcast carrying the group number.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.GET_MEMBERS");
                    intent.putExtra("group_number", groupNumber);
                    GroupManager.sendBroadcast2(getActivity(), intent);
                }
                handleErrorResponse(response);
                break;
            }

            // 删除群成员
            case 268: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {

                    // 清除已经选择的id
                    if (selectedMemberIds != null) {
                        selectedMemberIds.clear();
                    }
                    // The removed ids are read back from the request's own parameters, not from
                    // the reply.
                    Object requestData = requestInfo.getData();
                    GroupManager.GroupIdsParams paramsJsonInfo = (GroupManager.GroupIdsParams) requestData;
                    long[] groupIds = paramsJsonInfo.getGroupIds();
                    if (removedIds == null) {
                        removedIds = new ArrayList<Long>();
                    }
                    for (long id : groupIds) {
                        if (!removedIds.contains(id)) {
                            removedIds.add(id);
                        }
                    }

                    // The current data is shown again right away so the removed ids drop out, and
                    // then a full refetch (timestamp 0) follows.
                    showMembers(groupMembers);
                    // 重新绘制UI
                    if (gridView != null) {
                        int flags = gridView.getFlags();
                        // Setting the same flags again, then refresh, makes the grid redraw its
                        // delete icons.
                        gridView.setFlags(flags);
                        gridView.refresh();
                    }
                    String uid = getUserId2();
                    String requestType = "5".equals(groupType) ? "school_members" : "group_members";
                    service.getMembers(uid, groupType, groupNumber, requestType, true, 0, new WeakRefResponseListener(this));
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // Counts are applied only when the count header exists; a failed reply hides the count
            // layout.
            case 286: {
                if (countText != null) {
                    UserStatisticsResp r = (UserStatisticsResp) response.getData();
                    if (r != null && r.getCode() == 1) {
                        updateMemberCounts(r);
                    } else {
                        unActiveLayout.setVisibility(View.GONE);
                        countText.setText("");
                    }
                }
                break;
            }

            case 319:
                handleErrorResponse(response);
                break;

            case 1045: {
                MessageQueryResp resp1 = (MessageQueryResp) response.getData();
                if (resp1 != null && resp1.getCode() == 1) {
                    // The reply's timestamp is used as the report id in the server URL, and the
                    // report opens in a web page.
                    Long mid = resp1.getTs();
                    if (mid != null) {
                        String url = ServerUrls.formatUrl("/rest/group/report/unActive?userId=%1$s&mid=%2$s", getUserId2(), String.valueOf(mid));
                        startActivity(ViewWebPage.createIntent(getActivity(), null, url));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // 其他请求
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void updateMemberCounts(UserStatisticsResp r) {
        UserStatisticsResp.UserStatistics ss = r.getUserStatistics();
        if (ss != null) {
            Integer um = ss.getUnActiveCount();
            // A missing unsigned count counts as 0, which hides the unsigned row and gives the add
            // row the plain background.
            unActiveCount = um == null ? 0 : um;
            if (unActiveCount > 0) {
                if (unSignCountText != null && unActiveCount > 0) {
                    unSignCountText.setText(getString(R.string.group_un_active_count_fmt, unActiveCount));
                }
                if (addMembersItem != null) {
                    UIAction.setBackgroundKeepPadding(addMembersItem, R.drawable.bg_notify_list_item);
                }

            } else {
                if (unSignItem != null) {
                    unSignItem.setVisibility(View.GONE);
                }

                if (addMembersItem != null) {
                    UIAction.setBackgroundKeepPadding(addMembersItem, R.drawable.bg_pref_item_divider_none);
                }
            }
        }

        if (countText != null) {
            if (ss == null) {
                unActiveLayout.setVisibility(View.GONE);
                countText.setText("");
            } else {
                Integer uc = ss.getUserCount();
                Integer ua = ss.getUnActiveCount();
                StringBuilder builder = new StringBuilder();
                // Class groups (type "2") join the teacher, student and parent counts that are
                // above zero, then drop the last character of the joined text. For example, 3
                // teachers and 20 students give both parts, with the parent part left out.
                if ("2".equals(groupType)) {
                    Integer pc = ss.getParentCount();
                    Integer sc = ss.getStudentCount();
                    if (uc != null && uc > 0) {
                        builder.append(getString(R.string.group_teacher_count_fmt, uc));
                    }
                    if (sc != null && sc > 0) {
                        builder.append(getString(R.string.group_student_count_fmt, sc));
                    }
                    if (pc != null && pc > 0) {
                        builder.append(getString(R.string.group_parent_count_fmt, pc));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                } else {
                    if (uc != null && uc > 0) {
                        builder.append(getString(R.string.group_person_count_fmt, uc));
                    }
                }

                // With unsigned members the count is left-aligned and the layout opens the
                // unsigned list. Otherwise the count fills the width centered, and the layout and
                // arrow are hidden.
                if (ua != null && ua > 0) {
                    unActiveCountText.setText(getString(R.string.group_un_active_count_fmt, ua));
                    countText.setGravity(Gravity.LEFT);
                    unActiveLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(NormalActivity.createGroupTypeIntent(getActivity(), groupNumber, groupName, groupType));
                        }
                    });
                    arrowImage.setVisibility(View.VISIBLE);

                } else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;

                    unActiveCountText.setText("");
                    unActiveCountText.setVisibility(View.GONE);
                    countText.setLayoutParams(lp);
                    countText.setGravity(Gravity.CENTER);
                    unActiveLayout.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.GONE);
                }


                // The count layout is hidden only when there is neither a count nor an unsigned
                // number.
                if (builder.length() <= 0 && (ua == null || ua == 0)) {
                    unActiveLayout.setVisibility(View.GONE);
                } else {
                    unActiveLayout.setVisibility(View.VISIBLE);
                    countText.setText(builder.toString());
                }

            }
        }
    }

    /**
     * 返回接收者action
     *
     * @return 接收者action
     */
    protected IntentFilter createGroupFilter() {
        // Both exit actions feed MemberChangeReceiver, which closes the fragment on resume.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.EXIT_GROUP");
        filter.addAction("cn.soldalix.yjl.ly.action.EXIT_CLIENT");
        return filter;
    }

    protected IntentFilter createMemberFilter() {
        // Each of these actions makes PersonChangeReceiver reload members; only ADD_PERSON also
        // sets addedPerson.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.ADD_PERSON");
        filter.addAction("cn.soldalix.yjl.ly.action.DELETE_PERSON");
        filter.addAction("cn.soldalix.yjl.ly.action.EDIT_PERSON_INFO");
        filter.addAction("cn.soldalix.yjl.ly.action.MODIFY_MOBILE");
        return filter;
    }

    /**
     * 是否是列表
     *
     * @return true 表示当前需要显示列表
     */
    protected boolean isListMode() {
        return listMode == 1;
    }

    /**
     * 添加列表项样式的头部
     *
     * @param inflater the LayoutInflater
     * @param icon     the icon resource Id
     * @param text     the title
     * @param tag      the tag
     */
    protected View addListHeaderItem(LayoutInflater inflater, int icon, CharSequence text, String tag) {
        // Uses the member row layout, with its checkbox hidden, so the header looks like a list
        // entry; its mobile_num field later holds the unsigned count.
        LinearLayout layout = new LinearLayout(getActivity());
        View itemView = inflater.inflate(R.layout.group_member_list_item, layout, false);

        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) itemView.findViewById(R.id.name)).setText(text);
        itemView.findViewById(R.id.checkbox).setVisibility(View.GONE);
        itemView.setTag(R.id.tag_obj, tag);
        layout.addView(itemView);
        itemView.setOnClickListener(this);

        listView.addHeaderView(layout, null, false);

        return itemView;
    }

    protected void addHeaderAndFooterItems() {
        // Needs the local group record; without it no header or footer rows are added. Campus "g"
        // suppresses the count, add and unsigned rows. For types "2" and "18", those rows are
        // limited to admins (role "1"), and the add row is also given when isInvite is 1.
        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
        if (info != null) {
            String fun = info.getCampus();
            boolean isAdmin = "1".equals(userRole);
            if (!"g".equals(fun)) {
                if (isAdmin || (!"2".equals(groupType) && !"18".equals(groupType))) {
                    needCount = true;
                }
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // 添加crm联系人头部
            if ("16".equals(groupType)) {
                clientContactItem = addHeaderItem(inflater, R.drawable.ico_customer_contacts, getString(R.string.crm_client_info_contacts), "client_contact");
            }

            if ("2".equals(groupType)) {
                classInfoItem = addHeaderItem(inflater, R.drawable.ic_group_members_list_information, getString(R.string.class_group_info_title), "class_group_info");
            }

            int mJson = info.getIsInvite();
            if (!"g".equals(fun)) {
                if (isAdmin || mJson == 1 || (!"2".equals(groupType) && !"18".equals(groupType))) {
                    addMembersItem = addHeaderItem(inflater, R.drawable.ic_group_members_list_add, getString("16".equals(groupType) ? R.string.group_members_add_client_members : R.string.group_members_add_members), "add_members");
                }
            }

            if (!"g".equals(fun)) {
                if (isAdmin || (!"2".equals(groupType) && !"18".equals(groupType))) {
                    unSignItem = addListHeaderItem(inflater, R.drawable.ico_notsignin, getString(R.string.group_un_sign_members), "un_sign_members");
                    unSignCountText = (TextView) unSignItem.findViewById(R.id.mobile_num);
                    UIAction.setBackgroundKeepPadding(unSignItem, R.drawable.bg_pref_item_divider_none);
                }
            }

            if (isAdmin) {
                removeMembersItem = addFooterItem(inflater, R.drawable.ic_grid_del, getString("16".equals(groupType) ? R.string.group_members_remove_client_members : R.string.group_members_remove_members), "remove_members");
            }

            // For non-admins the class info row loses its divider background.
            if (classInfoItem != null) {
                if (!isAdmin) {
                    UIAction.setBackgroundKeepPadding(classInfoItem, R.drawable.bg_pref_item_divider_none);
                }
            }
        }
    }

    protected int getLayoutId() {
        // Subclasses override this to use a different layout; it needs the grid and list view
        // stubs and the search bar views that this fragment looks up.
        return R.layout.group_members;
    }
}
