/*
 * Shows a group's contact list: either its members or, for school groups, the school's groups
 * flattened into one list, with header and footer action rows. A host fragment binds it through
 * bindGroup or bindWithHeaderView. Cached JSON is applied first, then server requests go out with
 * a weak-reference listener. Their replies are posted to this view's Handler, so handleResponse
 * runs on the Handler's thread and branches on the request id. Member lists pass through
 * setMembers, which filters, sorts and indexes them for one shared adapter. Broadcast receivers
 * reload members or set flags that refreshIfChanged acts on, and release unregisters them and
 * empties the stored lists.
 */
package cn.soldalix.groups.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.list.SchoolMemberAdapter;
import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.comm.CategoryIntentHelper;
import cn.soldalix.architecture.comm.OrgArchListDetailFragment;
import cn.soldalix.architecture.schoolauth.SchoolAuthFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.data.UserStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.UnAuthFragment;
import cn.soldalix.groups.ui.userselect.fragment2.UserListFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.ContactIndexItem;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IndexedListBuilder;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own Handler callback, click listener for header, footer and list rows, and response
 * listener, so every async reply and tap is funnelled back into the methods below.
 */
public class ContactListView extends RelativeLayout implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener, Response.ResponseListener {

    private ListView listView;

    private BaseResponseFragment host;

    /**
     * Created with this view as callback, so every posted response ends in handleMessage on the
     * looper of the thread that constructs the view.
     */
    private Handler handler = new Handler(this);

    /**
     * Alphabetic indexer used in member mode; setMembers keeps at most one of it and
     * teacherStudentIndexer visible.
     */
    private SectionIndexerView sectionIndexer;

    /**
     * Two-entry indexer that jumps between the teacher and student blocks when viewMode is not 1.
     */
    private SectionIndexerView teacherStudentIndexer;

    /**
     * Kept so loadUserRole can hide it and updateCountHeader can swap its background once counts
     * arrive.
     */
    protected View addMembersView;

    protected View removeMembersView;

    /**
     * Section title in the footer that updateCountHeader fills with the unactivated count; stays
     * null when setupGroupHeader adds no unsigned-members footer.
     */
    protected TextView unSignTitle;

    protected View clientContactView;

    protected View classInfoView;

    /**
     * Footer row hidden by updateCountHeader when the unactivated count is zero.
     */
    protected View unSignView;

    /**
     * Inflated and added only once, on the first mode-0 showMembers call, then just detached from
     * its parent when members are shown again.
     */
    private View emptyView;

    private String identity;

    private String groupId;

    private String userId;

    private String orgId;

    private String groupType;

    private String userRole;

    private String clientNo;

    private String clientType;

    /**
     * Set when an add-members result with request code 4097 comes back; refreshIfChanged then does
     * not close the host for the ADD_PERSON broadcast that follows.
     */
    private boolean memberAdded;

    private LinearLayout headerLayout;

    private LinearLayout footerLayout;

    /**
     * Set by ExitReceiver when an exit broadcast names this groupId; refreshIfChanged closes the
     * host when it is set.
     */
    private boolean groupChanged;

    /**
     * Set by RefreshReceiver on the ADD_PERSON action only.
     */
    private boolean needRefresh;

    /**
     * One adapter shared by every member path; listView is switched to the school adapter only in
     * setSchoolData.
     */
    private GroupMembersFragment.MemberListAdapter memAdapter;

    private String schoolId;

    /**
     * Group ids collected from request 268 replies; removeCurrentUser drops a relation whose
     * related id is in this list.
     */
    private ArrayList<Long> selectedMemberIds;

    /**
     * 1 表示成员模式
     */
    public int viewMode = 1;

    /**
     * Last list handed to setMembers after filtering; setViewMode re-sorts it and startAddMembers
     * collects its user ids.
     */
    public List<GroupRelationInfo> memberList;
    /**
     * List actually given to the adapter. It is a sorted copy of memberList and, when viewMode is
     * not 1, also holds the section title strings.
     */
    private List sectionList;

    /**
     * Index mapping section letters to list positions. Created here if absent, and replaced by
     * each new index setMembers builds.
     */
    private ContactIndexItem sectionIndexerHelper;

    private SchoolMemberAdapter schoolListAdapter;

    private TextView countView;

    private MGReceiver viewMemberReceiver;
    private ContentQueries.GroupInfo2 currentGroup;
    /**
     * True when the current group's vType equals "100000"; it decides the access token and which
     * auth screen the review row opens.
     */
    private boolean isSpecialSchool;

    private Uri uri;

    /**
     * 未激活身份人数个数
     */
    protected int unActiveCount;
    /**
     * Set only by setupGroupHeader and never cleared in this class, so after one qualifying group
     * every later showMembers and refresh broadcast also requests counts.
     */
    private boolean needsCountRefresh;
    private RefreshReceiver refreshReceiver;
    private ExitReceiver exitReceiver;
    /**
     * Created lazily by loadSchoolInfo or loadMembers; refreshMemberCount and the 268 and
     * add-result paths use it without creating it.
     */
    private GroupManager groupRequest;


    /**
     * Basic constructor
     *
     * @param context The context
     */
    public ContactListView(Context context) {
        super(context);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain R.id.list, R.id.section_indexer and
        // R.id.teacher_student_indexer, or the calls below fail.
        listView = (ListView) findViewById(R.id.list);

        listView.setOnItemClickListener(this);

        // Both indexers start with the same empty helper, and setMembers later replaces it with a
        // real index.
        if (sectionIndexerHelper == null) {
            sectionIndexerHelper = new ContactIndexItem(false);
        }
        // groupType is still null at inflate time, so getSectionIndexResourceId returns
        // R.drawable.section_indexer here whatever group is bound later.
        sectionIndexer = UIAction.initListIndexer(this, R.id.section_indexer,
                getSectionIndexResourceId(), SectionIndexerView.sectionChars, sectionIndexerHelper, listView);
        teacherStudentIndexer = UIAction.initListIndexer(this, R.id.teacher_student_indexer, R.drawable.tearcher_student,
                SectionIndexerView.specialChars, sectionIndexerHelper, listView);
    }

    /**
     * Returns with headerLayout as the last list header and, when any header already existed, with
     * it emptied. Repeated calls therefore never stack copies of the container.
     */
    private void ensureHeaderLayout() {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(getContext());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT for a list item.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, -2);
            headerLayout.setLayoutParams(lp);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // The count includes headers such as the search bar. ListView.removeHeaderView simply
        // returns false when headerLayout is not attached, and the container is emptied anyway.
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(headerLayout);
            headerLayout.removeAllViews();
        }
        // Added as a non-selectable header, so taps are handled only by the rows' own click
        // listeners.
        listView.addHeaderView(headerLayout, null, false);
    }

    /**
     * No-op until ensureHeaderLayout has created the container; each row copies the container's
     * list layout params.
     */
    public void addHeaderItem(View view) {
        if (headerLayout != null) {
            view.setLayoutParams(headerLayout.getLayoutParams());
            headerLayout.addView(view);
        }
    }

    private void clearHeader() {
        if (ViewUtil.isNotNull(headerLayout)) {
            headerLayout.removeAllViews();
        }
    }

    /**
     * Does nothing when groupId equals the bound one, so host, uri and schoolId are not updated on
     * a rebind to the same group. schoolId is only used on the school path.
     */
    public void bindGroup(BaseResponseFragment host, String identity, String groupType, String orgId,
                          String groupId, String userId, Uri uri, String schoolId) {
        if (!StringUtils.nullSafeEquals(this.groupId, groupId)) {
            this.host = host;
            this.identity = identity;
            this.orgId = orgId;
            this.groupType = groupType;
            this.groupId = groupId;
            this.userId = userId;
            this.uri = uri;

            // School groups show the school's group list from loadSchoolInfo. Every other type
            // goes through the member path in showMembers.
            if(AppConfig.isSchoolGroup(groupType)){
                loadSchoolInfo(groupId, userId, schoolId);
            } else {
                // Registered once per view, with the host as owner; later broadcasts re-read the
                // group through the fields, so they follow the latest bind.
                if(viewMemberReceiver == null){
                    viewMemberReceiver = new MGReceiver(host ,new MGReceiver.ReceiverCallback() {
                        @Override
                        public void onReceive(Intent intent, int resultCode) {
                            // The "text" extra carries the display mode and defaults to 1, the
                            // member list; managers are forced to 1 whatever it holds.
                            int mode = intent.getIntExtra("text", 1);
                            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getContext(), ContactListView.this.uri, ContactListView.this.groupId, ContactListView.this.userId);
                            showMembers(groupInfo, GroupSession.isManager() ? 1 : mode);
                        }
                    }, "action_able_to_view_mem");
                }
                // Local lookup through the bound uri; a null result is treated like mode 0 below.
                ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getContext(), this.uri, this.groupId, this.userId);
                // A manager always gets the member list (mode 1). Others follow the group's
                // getIsAddressList value, and 0 shows the empty page. A group missing locally also
                // shows it.
                showMembers(groupInfo, GroupSession.isManager() ? 1 : (groupInfo == null ? 0 : groupInfo.getIsAddressList()));
            }
        }
    }

    /**
     * Unlike bindGroup, always rebinds, even for the same group. It places the search bar and
     * topView above the members, with no empty-page handling.
     */
    public void bindWithHeaderView(BaseResponseFragment host, String identity, String groupType, String orgId,
                                   String groupId, String userId, View topView, Uri uri) {
        this.host = host;
        this.identity = identity;
        this.orgId = orgId;
        this.groupType = groupType;
        this.groupId = groupId;
        this.userId = userId;
        this.uri = uri;
        // Reads the role before the list is loaded; only a previously created add row can be
        // hidden by it.
        loadUserRole();

        addSearchHeader();
        ((ViewGroup) topView.getParent()).removeView(topView);
        topView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        // Added after the search header, so it sits below the search bar.
        listView.addHeaderView(topView, null, false);
        setAdapterAndRefrsh(userId);
    }

    /**
     * Cache first, then network: a cached reply with code 1 is shown immediately, and the server
     * request replaces it later through onResponse.
     */
    private void loadSchoolInfo(String groupId, String userId, String schoolId) {
        // currentGroup must be set before setSchoolData, which reads its vType, type and pId.
        currentGroup = ContentQueries.GroupInfo2.updateLsToCanceled(getContext(), uri, groupId, userId);
        this.schoolId = schoolId;
        // 先从本地加载
        String fileKey = GroupManager.buildFileGroupKey(this.userId, "school_basic_info", null, this.schoolId);
        GroupResp r = Utility.loadCacheJson(getContext(), this.userId, fileKey, GroupResp.class);
        if (r != null && r.getCode() == 1) {
            setSchoolData(r);
        }

        // 再从服务器加载
        if (groupRequest == null) {
            groupRequest = new GroupManager(getContext());
        }
        // The letter indexer is hidden because school lists are group rows, not members.
        ViewUtil.setVisibleState(sectionIndexer, false);
        groupRequest.getSchoolBasicInfo(this.userId, "school_basic_info", this.schoolId, true, new WeakRefResponseListener(this));
    }

    /**
     * Builds the school list in this order. It starts with an empty GroupInfo at index 0, then the
     * flattened tree and other groups, then a placeholder with the classes, then a placeholder
     * with the school groups, then a trailing placeholder for managers. Example: one root with two
     * children, one class and nothing else gives [blank, root, child1, child2, blank, class].
     */
    private void setSchoolData(GroupResp r) {
        String type = currentGroup == null ? null : currentGroup.getVType();
        isSpecialSchool = !StringUtils.isEmpty(type) && String.valueOf(100000).equals(type);
        SchoolMemberAdapter adapter = getSchoolAdapter();
        if (isSpecialSchool) {
            // The access token depends on the special flag: the group's pId for the special
            // school, cleared otherwise. Every call overwrites the previous value.
            UserInfo.getInstance().setAccessToken(currentGroup.getPId());
        } else {
            UserInfo.getInstance().setAccessToken(null);
        }

        // A null graduated count becomes 0.
        int graduatedCount = NumberUtils.unboxInteger(r.getGraduatedCount());
        List<GroupInfo> treeGroups = r.treeGroups;
        List<GroupInfo> groups = r.getGroups();
        List<GroupInfo> classes = r.getClasses();
        List<GroupInfo> schoolGroups = r.getSchoolGroups();
        List<GroupInfo> list = new ArrayList<>();
        flattenGroups(isSpecialSchool, treeGroups, groups, list);
        // The second clause requires classes to be non-empty, which also makes the first clause
        // true, so classes are appended exactly when the list has entries.
        if ((graduatedCount > 0 || Utility.isNotEmpty((Collection) classes)) && !(classes == null || classes.isEmpty())) {
            list.add(new GroupInfo());
            list.addAll(classes);
        }
        if (Utility.isNotEmpty((Collection) schoolGroups)) {
            list.add(new GroupInfo());
            list.addAll(schoolGroups);
        }

        // Inserted last but at index 0, so the list always starts with one placeholder, even when
        // every source list is empty.
        list.add(0, new GroupInfo());

        String content = currentGroup == null ? null : currentGroup.getType();
        // Needs a host and a groupId. The current user's id is passed for both user arguments of
        // the membership check.
        boolean manager = this.host != null &&
                !StringUtils.isEmpty(groupId) && ContentQueries.GroupMember.isNormalType(host.getActivity(), groupId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());

        if ("5".equals(content) && manager) {
            UserInfo.getInstance().clearDirty();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // resetFooter comes first so the previous bind's footer is detached and emptied before new
        // entries are added; the header is likewise reset and cleared.
        if (manager) {
            resetFooter();
            ensureHeaderLayout();
            clearHeader();
            addOptionItem(inflater, R.drawable.ico_group_create, R.string.main_left_menu_act_add_group, "tag_add_cls_group");
            addOptionItem(inflater, R.drawable.ico_group_apply, R.string.group_auth, "type_un_auth_list");
        }

        // Footer entries for association, course and graduate classes appear only for managers of
        // a non-special school group, and get one more placeholder in the list.
        if (manager && AppConfig.isSchoolGroup(groupType) && !isSpecialSchool) {
            list.add(new GroupInfo());
            addFooterEntry(inflater, R.drawable.ic_tab_association, R.string.association, "association");
            addFooterEntry(inflater, R.drawable.ic_tab_course, R.string.course_title, "course");
            addFooterEntry(inflater, R.drawable.graduate_class, R.string.graduate_class_title, "graduate");
        }
        // Headers and footers are added before setAdapter, as ListView on older Android versions
        // rejects header views added after an adapter is set.
        listView.setAdapter(adapter);
        adapter.setData(list);
    }

    /**
     * 展开学校的子节点数据
     *
     * @param isSpecialSchool 是否为特殊学校标识
     * @param treeGroups      要展开的节点
     * @param groups          其他分组
     * @param list            结果集
     */
    private void flattenGroups(boolean isSpecialSchool, List<GroupInfo> treeGroups, List<GroupInfo> groups, List<GroupInfo> list) {
        if (Utility.isNotEmpty((Collection) treeGroups)) {
            for (GroupInfo group : treeGroups) {
                List<GroupInfo> children = group.getGroups();
                list.add(group);
                if (Utility.isNotEmpty((Collection) children)) {
                    for (GroupInfo child : children) {
                        child.rootType = 3;
                        list.add(child);
                    }
                }
            }
        }
        if (Utility.isNotEmpty((Collection) groups)) {
            list.addAll(groups);
        }
    }

    /**
     * Reads the user's role in the group from local storage. In the TO_B build, anyone whose role
     * is not "1" loses the add-members row, if it already exists.
     */
    protected void loadUserRole() {
        userRole = ContentQueries.GroupMember.queryType(getContext(), groupId, userId, userId);
        if (userRole != null) {
            if (addMembersView != null) {
                if (cn.soldalix.groups.AppConfig.version == Versions.TO_B && !"1".equals(userRole)) {
                    addMembersView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * A null group leaves the list without a header container, count title or action rows.
     */
    protected void setupGroupHeader(ContentQueries.GroupInfo2 group) {
        if (group == null) return;

        // Counts are fetched when campus is not "g" and the user has role "1" or the group type is
        // neither "2" nor "18". Example: role "3" in type "2" gives false; role "3" in type "16"
        // gives true.
        if (!"g".equals(group.getCampus()) &&
                ("1".equals(userRole) ||
                        !("2".equals(groupType) || "18".equals(groupType)))) {
            needsCountRefresh = true;
        }

        ensureHeaderLayout();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated first, so the member count title is always the top row of the header container.
        View headerView = inflater.inflate(R.layout.list_section_item, listView, false);
        countView = (TextView) headerView.findViewById(R.id.section_title);
        addHeaderItem(headerView);

        int valid = group.getIsInvite();
        // The add row appears for role "1", a dirty user, or an invite flag of 1 outside campus
        // "g" and type "18". Type "16" gets the client-member wording.
        if ("1".equals(userRole)
                || UserInfo.getInstance().dirty
                || (1 == valid && !"g".equals(group.getCampus()) && !"18".equals(groupType))) {
            addMembersView = addOptionItem(inflater, R.drawable.ic_group_members_list_add,
                    "16".equals(groupType) ? R.string.group_members_add_client_members : R.string.group_members_add_members, "add_members");
        }

        if ("16".equals(groupType)) {
            // 添加客户联系方式
            clientContactView = addOptionItem(inflater, R.drawable.ico_group, R.string.crm_client_info_contacts, "client_contact");
        }

        if ("2".equals(groupType) || "1".equals(groupType)) {
            // 添加班级信息
            classInfoView = addOptionItem(inflater, R.drawable.ic_group_members_list_information, R.string.group_heaher_view, "class_group_info");
        }

        // Student-number and seat rows appear only for types that AppConfig.isClassType accepts.
        if (AppConfig.isClassType(groupType)) {
            addOptionItem(inflater, R.drawable.ico_stu_no, R.string.student_number, "tag_stu_no");
            addOptionItem(inflater, R.drawable.ico_seat, R.string.seat, "tag_seat");
        }

        // Same condition as the count refresh above, so the unsigned-members footer exists exactly
        // when counts are requested.
        if (!"g".equals(group.getCampus()) && ("1".equals(userRole) ||
                !("2".equals(groupType) || "18".equals(groupType)))) {

            // The section title goes into the footer before the unsigned row, so its count sits
            // directly above that row.
            View footerView = inflater.inflate(R.layout.list_section_item, listView, false);
            addFooterItem(footerView);
            unSignView = addFooterEntry(inflater, R.drawable.ico_notsignin, R.string.group_un_sign_members, "un_sign_members");
            unSignTitle = (TextView) footerView.findViewById(R.id.section_title);
        }

        // Remove rows go last in the footer, below the unsigned-members entry.
        if ("1".equals(userRole) || UserInfo.getInstance().dirty) {
            removeMembersView = addFooterEntry(inflater, R.drawable.ic_grid_del,
                    "16".equals(groupType) ? R.string.group_members_remove_client_members : R.string.group_members_remove_members, "remove_members");
        }
    }

    /**
     * Swaps the SearchBar's second child for a plain clickable label with id R.id.text, which
     * onClick routes to the message search. The search bar layout must have at least two children.
     */
    private void addSearchHeader() {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.search_bar, listView, false);
        SearchBar bar = (SearchBar) header.findViewById(R.id.search_bar);
        bar.removeViewAt(1);

        TextView text = new TextView(getContext());
        text.setText(R.string.search);
        text.setTextColor(getContext().getResources().getColor(R.color.second_text_color));
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
        params.rightMargin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
        text.setLayoutParams(params);
        text.setId(R.id.text);
        text.setOnClickListener(this);
        text.setClickable(true);
        // Inserted back at index 1 so it takes the removed child's place between the bar's other
        // children.
        bar.addView(text, 1);

        listView.addHeaderView(header);
    }

    /**
     * Each row carries its action key under R.id.tag_obj; handleToolClick reads that key to pick
     * the screen to open. The row is appended to the header container.
     */
    protected View addOptionItem(LayoutInflater inflater, int resId, int titleId, String type) {
        View v = inflater.inflate(R.layout.praxis_rank_item, listView, false);
        v.setBackgroundResource(R.drawable.bg_notify_list_item);
        ((ImageView) v.findViewById(R.id.icon)).setImageResource(resId);
        ((TextView) v.findViewById(R.id.key)).setText(titleId);
        v.findViewById(R.id.arrow).setVisibility(GONE);
        v.setTag(R.id.tag_obj, type);
        v.setOnClickListener(this);
        addHeaderItem(v);
        return v;
    }

    /**
     * Same row layout as addOptionItem, routed into the footer container; without a prior
     * resetFooter the row is silently dropped by addFooterItem.
     */
    protected View addFooterEntry(LayoutInflater inflater, int resId, int titleId, String type) {
        View v = inflater.inflate(R.layout.praxis_rank_item, footerLayout, false);
        v.setBackgroundResource(R.drawable.bg_notify_list_item);
        ((ImageView) v.findViewById(R.id.icon)).setImageResource(resId);
        ((TextView) v.findViewById(R.id.key)).setText(titleId);
        v.findViewById(R.id.arrow).setVisibility(GONE);
        v.setTag(R.id.tag_obj, type);
        v.setOnClickListener(this);
        addFooterItem(v);
        return v;
    }

    /**
     * Leaves footerLayout detached and empty, creating it on first use; it is attached again only
     * when addFooterItem adds a row.
     */
    private void resetFooter() {
        if (ViewUtil.isNotNull(footerLayout)) {
            listView.removeFooterView(footerLayout);
            footerLayout.removeAllViews();
        }

        if (footerLayout == null) {
            footerLayout = new LinearLayout(getContext());
            footerLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            footerLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    private void addFooterItem(View view) {
        if (footerLayout != null) {
            // Attaches the container the first time a row is added after a reset, so an empty
            // footer never occupies the list.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerLayout);
            }
            footerLayout.addView(view);
        }
    }

    /**
     * Each call replaces the previously registered receivers with new ones. setAdapterAndRefrsh
     * calls it on every bind, and release unregisters the current pair.
     */
    private void registerReceivers() {
        if (exitReceiver != null) {
            GroupManager.unregisterReceiver3(getContext(), exitReceiver);
        }
        if (refreshReceiver != null) {
            GroupManager.unregisterReceiver3(getContext(), refreshReceiver);
        }
        // Fresh instances are needed because the old ones were just unregistered and are replaced.
        exitReceiver = new ExitReceiver();
        GroupManager.registerReceiver3(getContext(), exitReceiver, getExitIntentFilter());

        refreshReceiver = new RefreshReceiver();
        GroupManager.registerReceiver3(getContext(), refreshReceiver, getRefreshMembersIntentFilter());
    }

    /**
     * Protected so a subclass can widen the set of exit actions that mark groupChanged.
     */
    protected IntentFilter getExitIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.EXIT_GROUP");
        filter.addAction("cn.soldalix.yjl.ly.action.EXIT_CLIENT");
        return filter;
    }

    /**
     * Any of these actions makes RefreshReceiver reload members; only ADD_PERSON also sets
     * needRefresh.
     */
    protected IntentFilter getRefreshMembersIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.ADD_PERSON");
        filter.addAction("cn.soldalix.yjl.ly.action.DELETE_PERSON");
        filter.addAction("cn.soldalix.yjl.ly.action.EDIT_PERSON_INFO");
        filter.addAction("cn.soldalix.yjl.ly.action.MODIFY_MOBILE");
        return filter;
    }


    /**
     * Class-style index artwork for types 2, 12, 13, 14, 6 and 5; every other type, including
     * null, gets the plain one.
     */
    protected int getSectionIndexResourceId() {
        if ("2".equals(groupType) ||
                "12".equals(groupType) ||
                "13".equals(groupType) ||
                "14".equals(groupType) ||
                "6".equals(groupType) ||
                "5".equals(groupType)) {
            return R.drawable.section_indexer_class;
        }
        return R.drawable.section_indexer;
    }

    /**
     * Mode 0 shows the empty page over an emptied member adapter. Any other mode rebuilds the
     * member list, its header and footer, and the counts. bindGroup and the view-members broadcast
     * are the shown callers.
     */
    public void showMembers(ContentQueries.GroupInfo2 group, int mode) {
        if (mode == 0) {
            if (emptyView == null) { // 显示空页面
                emptyView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.list_empty_view, listView, false);
                addView(emptyView);

                // Attached only when the empty view is created, so later mode-0 calls reuse the
                // existing attachment.
                UIAction.attachEmptyView(listView, this);
                UIAction.setEmptyTextRes(emptyView, R.string.contact_fmt);
            }

            getMemAdapter();
            listView.setAdapter(memAdapter);
            // Clearing the items keeps stale members from earlier binds off the empty page.
            memAdapter.setItems((List) null);
            memAdapter.notifyDataSetChanged();
        } else {
            // 显示列表
            if (ViewUtil.isNotNull(emptyView)) {
                ViewUtil.removeFromParent(emptyView);
            }

            // Footer reset precedes setupGroupHeader, which may add unsigned and remove rows to
            // it.
            resetFooter();
            ViewUtil.setVisibleState(sectionIndexer, true);
            // 设置用户角色和添加成员按钮
            loadUserRole();

            // 设置成员列表的adapter和更新数据
            setAdapterAndRefrsh(this.userId);

            setupGroupHeader(group);

            // Cached counts are applied at once, if present, so the header has numbers before any
            // server reply.
            String fileKey = GroupManager.buildFileGroupKey(this.userId, "Member_Count", this.groupId, (String) null);
            UserStatisticsResp resp = Utility.loadCacheJson(getContext(), this.userId, fileKey, UserStatisticsResp.class);
            if (resp != null && resp.getCode() == 1) {
                updateCountHeader(resp);
            }
            if (needsCountRefresh) {
                refreshMemberCount();
            }
        }
    }

    /**
     * Relies on groupRequest having been created earlier by loadMembers or loadSchoolInfo. Replies
     * reach handleResponse, whose case 286 feeds updateCountHeader.
     */
    protected void refreshMemberCount() {
        groupRequest.getGroupMemberCount(this.userId, groupId, "Member_Count", true, new WeakRefResponseListener(this));
    }

    /**
     * Null statistics leave every count view unchanged. A null unactivated count is treated as 0,
     * which hides the unsigned row and gives the add row the divider-free background.
     */
    private void updateCountHeader(UserStatisticsResp resp) {
        UserStatisticsResp.UserStatistics s = resp.getUserStatistics();
        if (s != null) {
            unActiveCount = s.getUnActiveCount() == null ? 0 : s.getUnActiveCount();

            if (unActiveCount > 0) {
                if (unSignTitle != null && unActiveCount > 0) {
                    unSignTitle.setText(getContext().getString(R.string.group_un_active_count_fmt, unActiveCount));
                }
                if (addMembersView != null) {
                    UIAction.setBackgroundKeepPadding(addMembersView, R.drawable.bg_notify_list_item);
                }
            } else {
                if (unSignView != null) {
                    unSignView.setVisibility(GONE);
                }
                if (addMembersView != null) {
                    UIAction.setBackgroundKeepPadding(addMembersView, R.drawable.bg_pref_item_divider_none);
                }
            }

            if (countView != null) {
                Integer userCount = s.getUserCount();
                Integer unActiveCount = s.getUnActiveCount();
                // For type "2", teacher, student and parent parts are appended only when positive,
                // and the final character is removed. Example: 3 teachers, 0 students and 5
                // parents give the teacher and parent texts, minus the last character of the
                // parent text.
                StringBuilder builder = new StringBuilder();
                if ("2".equals(groupType)) {
                    Integer parentCount = s.getParentCount();
                    Integer studentCount = s.getStudentCount();

                    if (userCount != null && userCount > 0) {
                        builder.append(getContext().getString(R.string.group_teacher_count_fmt, userCount));
                    }

                    if (studentCount != null && studentCount > 0) {
                        builder.append(getContext().getString(R.string.group_student_count_fmt, studentCount));
                    }

                    if (parentCount != null && parentCount > 0) {
                        builder.append(getContext().getString(R.string.group_parent_count_fmt, parentCount));
                    }

                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                } else {
                    if (userCount != null && userCount > 0) {
                        builder.append(getContext().getString(R.string.group_person_count_fmt, userCount));
                    }
                }
                // Either branch ends with the built text, since an empty builder sets the same
                // empty string as the else.
                if (builder.length() > 0 || (unActiveCount != null && unActiveCount != 0)) {
                    countView.setText(builder.toString());
                } else {
                    countView.setText("");
                }
            }
        }
    }

    /**
     * Cached members are shown at once. Their timestamp, or 0 without a cache, is passed to
     * loadMembers so the server reply can update them. An empty cache key skips both steps, but
     * receivers are still re-registered.
     */
    private void setAdapterAndRefrsh(String userId) {
        getMemAdapter();
        listView.setAdapter(memAdapter);

        String fileKey = getCacheFileName();
        if (!StringUtils.isEmpty(fileKey)) {
            // 先从本地加载
            GroupResp r = Utility.loadCacheJson(getContext(), userId, fileKey, GroupResp.class);
            Long ts = null;
            if (r != null) {
                ts = r.getTs();
                setMembers(r);
            }
            loadMembers(ts == null ? 0 : ts);
        }

        registerReceivers();
    }

    /**
     * Type "5" uses the school-members key and all other types the group-members key; loadMembers
     * and the 268 path pick the same type string.
     */
    protected String getCacheFileName() {
        return GroupManager.buildFileGroupKey(userId, "5".equals(groupType) ? "school_members" : "group_members", groupId, (String) null);
    }

    /**
     * Creates the adapter on first use and returns the same instance every later time, so all
     * member paths share it.
     */
    private GroupMembersFragment.MemberListAdapter getMemAdapter() {
        if (memAdapter == null) {
            memAdapter = new GroupMembersFragment.MemberListAdapter(getContext());
        }
        return memAdapter;
    }

    /**
     * School rows are not checkable in this view.
     */
    private SchoolMemberAdapter getSchoolAdapter() {
        if (schoolListAdapter == null) {
            schoolListAdapter = new SchoolMemberAdapter(getContext());
            schoolListAdapter.setCheckable(false);
        }
        return schoolListAdapter;
    }


    /**
     * Returns true to mark every message as handled; every message on this handler carries a
     * Response in obj.
     */
    @Override
    public boolean handleMessage(Message msg) {
        handleResponse((Response) msg.obj);
        return true;
    }

    /**
     * Action rows are routed by the key in their tag, and the search label by its view id
     * R.id.text. Any other clicked view is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            handleToolClick(v);
        } else if (id == R.id.text) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(identity, groupId, groupType, orgId);
            options.setSearchType(0);
            options.setOrgId(orgId);
            getContext().startActivity(SearchMessage.createIntentWithOptions(getContext(), options));
        }
    }

    private void handleToolClick(View v) {
        // Keys come from addOptionItem and addFooterEntry; an unknown or missing key matches no
        // branch and does nothing.
        String type = (String) v.getTag(R.id.tag_obj);
        if ("add_members".equals(type)) {
            startAddMembers();
        } else if ("class_group_info".equals(type)) {
            host.startActivity(NormalActivity.createGroupNoticeIntent(getContext(), groupId, identity, orgId));
        } else if ("client_contact".equals(type)) {
            host.startActivity(NormalActivity.createResourceIntent(getContext(), identity, groupId, orgId));
        } else if ("remove_members".equals(type)) {
            // Passes the viewer's own user id in the list given to the member-removal screen.
            ArrayList<String> ids = new ArrayList<>();
            ids.add(userId);
            host.startActivity(NormalActivity.buildMultiFilterIntent(getContext(), identity, groupId, orgId, true, groupType, ids));
        } else if ("un_sign_members".equals(type)) {
            host.startActivity(NormalActivity.createGroupTypeIntent(getContext(), groupId, orgId, groupType));
        } else if ("tag_add_cls_group".equals(type)) {
            // 添加班级或项目组
            host.startActivity(NormalActivity.createAddGroupIntent(getContext()));
        } else if ("type_un_auth_list".equals(type)) {
            // 审核列表
            if (isSpecialSchool) {
                host.startActivity(SchoolAuthFragment.newSchoolAuthIntent(getContext(), schoolId));
            } else {
                host.startActivity(UnAuthFragment.createIntent(getContext(), schoolId));
            }
        } else if ("tag_seat".equals(type)) {
            // Seat and student-number screens differ only in title and in which visibility flag is
            // turned off. Both pass the user's role so the title can be enabled.
            UserSelectOption.Builder b = UserSelectOption.Builder.create()
                    .setGroupInfo(groupId, groupType, orgId, identity, getContext().getResources().getString(R.string.seat_table), orgId);
            b.addRole3().addRole2().addRole18().setShowGroup(false).setShowOwner(false)
                    .setTitleEnabled(true, ContentQueries.GroupMember.queryType(getContext(), groupId, userId, userId));
            Intent intent = UserListFragment.newIntent(getContext(), b.build());
            getContext().startActivity(intent);
        } else if ("tag_stu_no".equals(type)) {
            UserSelectOption.Builder b = UserSelectOption.Builder.create()
                    .setGroupInfo(groupId, groupType, orgId, identity, getContext().getResources().getString(R.string.student_number), orgId);
            b.addRole3().addRole2().addRole18().setShowGroup(false).setShowUser(false)
                    .setTitleEnabled(true, ContentQueries.GroupMember.queryType(getContext(), groupId, userId, userId));
            Intent intent = UserListFragment.newIntent(getContext(), b.build());
            getContext().startActivity(intent);
        } else if ("graduate".equals(type)) {
            // Without a parent id in the session, the graduate row does nothing.
            if (!StringUtils.isEmpty(GroupSession.getParentId())) {
                host.startActivity(NormalActivity.createParentGroupIntent(getContext(), schoolId));
            }
        } else if ("association".equals(type)) {
            String isP = currentGroup == null ? null : currentGroup.getVType();
            // Association and course share one category screen, told apart by the category_type
            // extra, "2" or "23". currentGroup's vType is passed when present.
            Intent astIntent = CategoryIntentHelper.createIntent(getContext(), schoolId, groupId, isP, groupType, CategoryIntentHelper.class);
            astIntent.putExtra("category_type", "2");
            host.startActivity(astIntent);
        } else if ("course".equals(type)) {
            String isP = currentGroup == null ? null : currentGroup.getVType();
            Intent cosIntent = CategoryIntentHelper.createIntent(getContext(), schoolId, groupId, isP, groupType, CategoryIntentHelper.class);
            cosIntent.putExtra("category_type", "23");
            host.startActivity(cosIntent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With headers or footers, ListView.getAdapter returns the header-wrapping adapter, so its
        // positions line up with the position passed in here.
        ListAdapter adapter = listView.getAdapter();
        Object item = parent.getItemAtPosition(position);
        // GroupInfo items come from the school adapter and GroupRelationInfo items from the member
        // adapter. Strings such as section titles match neither branch.
        if (item instanceof GroupInfo) {
            handleItemClick(position, adapter);
        } else if (item instanceof GroupRelationInfo) {
            // 查看成员信息
            GroupRelationInfo relation = (GroupRelationInfo) parent.getItemAtPosition(position);
            if (relation != null && host != null) {
                host.startActivity(NormalActivity.buildContactProfileIntent(getContext(), relation.getUserId(), groupId, relation.getName(), false));
            }
        }
    }

    /**
     * Items with an empty type are ignored. "graduate" and "un_auth" open fixed screens; any other
     * type tries the org archive, then the local group, then a server lookup.
     */
    private void handleItemClick(int position, ListAdapter adapter) {
        GroupInfo group = (GroupInfo) adapter.getItem(position);
        String type = group.getType();
        if (!StringUtils.isEmpty(type)) {
            if ("graduate".equals(type)) {
                if (!StringUtils.isEmpty(GroupSession.getParentId())) {
                    host.startActivity(NormalActivity.createParentGroupIntent(getContext(), schoolId));
                }
            } else if ("un_auth".equals(type)) {
                host.startActivity(UnAuthFragment.createIntent(getContext(), schoolId));
            } else {
                if (openOrgArchive(group)) {
                    return;
                }
                String id = group.getGroupId();
                // Looks the group up locally in the group table. A null result leads to a server
                // lookup with request id 307, whose reply launches the group screen in
                // handleResponse.
                ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getContext(), ProviderUris.Group2.uri, id, userId);
                if (groupInfo != null) {
                    Intent intent = NormalActivity.createGroupIntent(getContext(), groupInfo.getGId(), groupInfo.getNumber(), groupInfo.getName(), groupInfo.getType());
                    if (!StringUtils.isEmpty(groupInfo.getSN())) {
                        intent.putExtra("group_avatar", groupInfo.getSN());
                    }
                    String viewType = groupInfo.getVType();
                    intent.putExtra("from_view_id", viewType);
                    host.startActivity(intent);
                } else {
                    if (host != null) {
                        // The progress dialog is dismissed when the 307 reply arrives in
                        // handleResponse.
                        host.showProgressCancelable(R.string.please_wait);
                    }

                    new GroupManager(getContext()).findGroupByGroupIdWithRequest(userId, id, 307, new WeakRefResponseListener(this));
                }
            }
        }
    }

    /**
     * 打开机构的档案
     *
     * @param group 节点
     */
    private boolean openOrgArchive(GroupInfo group) {
        // Only children produced by flattenGroups carry rootType 3; with at least one child they
        // open the archive detail screen, which receives the node serialised to JSON.
        Integer rootType = group.rootType;
        Integer c = group.childCount;
        if (rootType != null && rootType == 3 && c != null && c > 0) {
            Intent intent = OrgArchListDetailFragment.createIntent(getContext(), GsonUtil.getGson().toJson(group));
            getContext().startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Posts the response to the Handler so handleResponse runs on its looper thread; nothing is
     * posted once the host fragment is detached.
     */
    @Override
    public void onResponse(Response response) {
        if (host.isAdded() && handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    protected void handleResponse(Response response) {
        // Checked again because the fragment can detach between posting and handling.
        if (host == null || !host.isAdded()) return;
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 307: {
                if (host != null) {
                    host.dismissProgress();
                }
                // The group screen is opened only when the reply has code 1 and a group; the
                // progress dialog closes in every case.
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1 && r.getGroup() != null) {
                    GroupInfo g = r.getGroup();
                    Intent intent = NormalActivity.createGroupIntent(getContext(),
                            String.valueOf(g.getId()), g.getGroupId(),
                            g.getName(), g.getType());
                    if (!StringUtils.isEmpty(g.getLogo())) {
                        intent.putExtra("group_avatar", g.getLogo());
                    }
                    String viewType = g.getViewType();
                    intent.putExtra("from_view_id", viewType);
                    intent.putExtra("parent_id", String.valueOf(g.getParentId()));
                    intent.putExtra("grade_name", g.getGradeType());
                    intent.putExtra("group_online", true);
                    getContext().startActivity(intent);
                }
            }
            break;
            // Count replies refresh the header only on code 1, with no error shown otherwise.
            case 286: {
                UserStatisticsResp resp = (UserStatisticsResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    updateCountHeader(resp);
                }
            }
            break;
            case 261: {
                GroupResp groupResp = (GroupResp) response.getData();
                // Other screens are told about a successful member reload through a GET_MEMBERS
                // broadcast keyed by groupId, before the list itself is updated.
                if (groupResp != null && groupResp.getCode() == 1) {
                    // 成员新更新的广播
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.GET_MEMBERS");
                    intent.putExtra("group_number", groupId);
                    GroupManager.sendBroadcast2(getContext(), intent);
                }

                handleMemberResponse(response);
            }
            break;
            case 314: {
                GroupResp groupResp = (GroupResp) response.getData();
                // School replies with code 1 rebuild the school list; failures keep whatever is on
                // screen, such as the cached data.
                if (groupResp != null && groupResp.getCode() == 1) {
                    setSchoolData(groupResp);
                }
            }
            break;
            case 268: {
                host.dismissProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UIAction.showResponseError(host, getContext(), response, 0);
                } else {
                    // The request's own payload gives the ids; each is added to selectedMemberIds
                    // once, even across replies.
                    GroupManager.GroupIdsParams p = (GroupManager.GroupIdsParams) request.getData();
                    long[] ids = p.getGroupIds();
                    if (selectedMemberIds == null) {
                        selectedMemberIds = new ArrayList<>();
                    }
                    for (long id : ids) {
                        if (!selectedMemberIds.contains(id)) {
                            selectedMemberIds.add(id);
                        }
                    }

                    // Applies the new ids to the current list at once, then re-fetches the full
                    // member list with timestamp 0.
                    setMembers(memberList);
                    String type = "5".equals(groupType) ? "school_members" : "group_members";
                    groupRequest.getMembers(userId, groupType, groupId, type, true, 0, new WeakRefResponseListener(this));
                }
            }
            break;
            case 1045: {
                MessageQueryResp messageQueryResp = (MessageQueryResp) response.getData();
                if (messageQueryResp != null && messageQueryResp.getCode() == 1) {
                    // The reply's ts becomes the mid of the unactivated-members report page; with
                    // no ts nothing opens.
                    Long mid = messageQueryResp.getTs();
                    if (mid != null) {
                        String url = ServerUrls.formatUrl("/rest/group/report/unActive?userId=%1$s&mid=%2$s", userId, String.valueOf(mid));
                        host.startActivity(ViewWebPage.createIntent(getContext(), null, url));
                    }
                } else {
                    UIAction.showResponseError(host, getContext(), response, 0);
                }
            }
            break;
            default:
                break;
        }
    }

    protected boolean isMemberMode() {
        return viewMode == 1;
    }

    /**
     * Code 1 replaces the list; anything else shows the error and keeps the list as it was.
     */
    protected void handleMemberResponse(Response response) {
        GroupResp r = (GroupResp) response.getData();
        if (r != null && r.getCode() == 1) {
            setMembers(r);
        } else {
            UIAction.showResponseError(host, getContext(), response, 0);
        }
    }

    /**
     * Timestamp 0 is used after broadcasts and adds; setAdapterAndRefrsh passes the cached
     * timestamp instead.
     */
    protected void loadMembers(long ts) {
        String type = "5".equals(groupType) ? "school_members" : "group_members";
        if (groupRequest == null) {
            groupRequest = new GroupManager(getContext());
        }
        groupRequest.getMembers(userId, groupType, groupId, type, true, ts, new WeakRefResponseListener(this));
    }

    /**
     * Copies the relations into a new list, since setMembers may later clear or change the stored
     * list. A null, failed or empty reply leaves the displayed members unchanged.
     */
    protected void setMembers(GroupResp r) {
        if (r != null && r.getCode() == 1) {
            List<GroupRelationInfo> l = r.getRelations();
            if (l != null && !l.isEmpty()) {
                ArrayList<GroupRelationInfo> dl = new ArrayList<GroupRelationInfo>();
                dl.addAll(l);
                setMembers(dl);
            }
        }
    }

    /**
     * 设置成员数据
     *
     * @param dl 成员列表
     */
    protected void setMembers(List<GroupRelationInfo> dl) {
        List subItemList = null;
        ContactIndexItem item = null;

        // Removes the entry from the caller's list itself, not from a copy.
        dl = removeCurrentUser(dl);

        if (isMemberMode()) {
            if (dl != null && !dl.isEmpty()) {
                List<GroupRelationInfo> teacherList = dl;
                int teacherCount = teacherList.size();
                // Sorting a copy keeps dl, which becomes memberList, in its original order for
                // later re-sorts.
                teacherList = new ArrayList<GroupRelationInfo>(teacherCount);
                teacherList.addAll(dl);
                SortKeyProvider p = new SortKeyProvider();
                MemberComparator mc = new MemberComparator(p);
                mc.setTeacherFirst(true);
                Collections.sort(teacherList, mc);
                // The move runs after the sort and keeps the sorted order within both groups, so
                // head teachers come first, each group still sorted.
                teacherList = moveMatchingFirst(teacherList);
                // The section index is built from the final order, so index positions match the
                // adapter's items.
                item = IndexedListBuilder.createSectionIndex(teacherList, p,
                        new SectionKeyResolver(),
                        new TeacherSectionNamer(), false);
                subItemList = teacherList;
                sectionIndexer.setVisibility(VISIBLE);
                teacherStudentIndexer.setVisibility(GONE);
            }
        } else if(isMemberMode()){
            subItemList = dl;
        } else {
            if (Utility.isNotEmpty((Collection) dl)) {
                List teacherList = dl;
                List students = null;
                int teacherCount = teacherList.size();
                teacherList = new ArrayList<GroupRelationInfo>(teacherCount);
                teacherList.addAll(dl);
                SortKeyProvider p = new SortKeyProvider();
                MemberComparator mc = new MemberComparator(p);
                mc.setTeacherFirst(true);
                Collections.sort(teacherList, mc);
                teacherList = moveMatchingFirst(teacherList);
                students = Utility.extractSortedContacts(teacherList);
                int teacherSize = Utility.countLeadingRelations(teacherList);
                // The title strings become list items. With teacherSize 2, the titles sit at 0 and
                // 3 and the index maps "!" to 0 and "~" to 3.
                teacherList.add(0, MGApp.getInstance().getString(R.string.group_members_teacher));
                if (Utility.isEmpty((Collection<?>) students)) {
                    // With no students the method returns before the adapter or stored lists
                    // change, so the previous display stays.
                    return;
                }
                teacherList.add(teacherSize + 1, MGApp.getInstance().getString(R.string.user_base_info_student));
                teacherList.addAll(teacherSize + 2, students);
                subItemList = teacherList;
                sectionIndexer.setVisibility(GONE);
                teacherStudentIndexer.setVisibility(VISIBLE);
                item = new ContactIndexItem(false);
                item.addItem("!", 0);
                item.addItem("~", teacherSize + 1);
            }
        }

        // Skipped when the same object is passed back in, as setViewMode does with memberList, or
        // the new data would be wiped.
        if (memberList != null && memberList != dl) {
            memberList.clear();
        }
        if (sectionList != null && sectionList != subItemList) {
            sectionList.clear();
        }

        memberList = dl;
        sectionList = subItemList;

        if (memAdapter != null) {
            memAdapter.setItems(subItemList);
            memAdapter.notifyDataSetChanged();
        }

        // The new index goes to whichever indexer the branch above made visible; without an index
        // both indexers are hidden.
        if (item != null) {
            sectionIndexerHelper = item;
            if(sectionIndexer != null && sectionIndexer.getVisibility() == VISIBLE){
                sectionIndexer.setSectionIndexer(item);
            } else if(teacherStudentIndexer != null && teacherStudentIndexer.getVisibility() == VISIBLE){
                teacherStudentIndexer.setSectionIndexer(item);
            }
        } else {
            if (sectionIndexer != null) {
                sectionIndexer.setVisibility(GONE);
            }
            if (teacherStudentIndexer != null) {
                teacherStudentIndexer.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns a new list: relations whose head-teacher flag equals ENABLED (ignoring case) come
     * first, then the rest, each keeping its input order.
     */
    protected List moveMatchingFirst(List<GroupRelationInfo> list) {
        List<GroupRelationInfo> data = new ArrayList<>();
        List<GroupRelationInfo> matchList = new ArrayList<>();
        String isMatch = String.valueOf(Constants.YesNoFlag.ENABLED);
        for (GroupRelationInfo user : list) {
            String str = user.getIsHeadteacher();
            boolean match = StringUtils.isSameIgnoreCase(isMatch, str);
            if (match) {
                matchList.add(user);
            } else {
                data.add(user);
            }
        }

        if (!data.isEmpty()) {
            matchList.addAll(data);
        }
        return matchList;
    }

    /**
     * Scans every relation and removes at most one: the last whose related id is in
     * selectedMemberIds. Example: ids [7, 9] and relations with 7 then 9 remove only the relation
     * with 9. The list is changed in place and returned.
     */
    protected List<GroupRelationInfo> removeCurrentUser(List<GroupRelationInfo> dl) {
        if (dl != null && !dl.isEmpty()) {
            GroupRelationInfo self = null;
            for (GroupRelationInfo r : dl) {
                if (selectedMemberIds != null) {
                    Long id = r.getRelatedId();
                    if (id != null && selectedMemberIds.contains(id)) {
                        self = r;
                    }
                }
            }
            if (self != null) {
                dl.remove(self);
            }
        }
        return dl;
    }

    protected void startAddMembers() {
        // Type "16" with a client number opens the client-member picker (request 4098). Otherwise
        // a known identity opens the member picker (request 4097). Existing member ids are passed
        // in both cases, or null when there are none.
        if ("16".equals(groupType) && !StringUtils.isEmpty(clientNo)) {
            // 客户成员
            ArrayList<String> r = null;
            if (memberList != null && !memberList.isEmpty()) {
                r = new ArrayList<>();
                for (GroupRelationInfo re : memberList) {
                    r.add(re.getUserId());
                }
            }
            host.startActivityForResult(NormalActivity.buildAddGroupMembersIntent(getContext(), clientNo, clientType, null, r, groupId), 4098);
        } else {
            ArrayList<String> ids = null;
            // Without an identity no picker opens.
            if (identity != null) {
                if (memberList != null && !memberList.isEmpty()) {
                    ids = new ArrayList<>();
                    for (GroupRelationInfo r : memberList) {
                        ids.add(r.getUserId());
                    }
                }
                Intent intent = NormalActivity.buildMemberSelectIntent(getContext(), identity, groupId, orgId, groupType, ids);
                host.startActivityForResult(intent, 4097);
            }
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        listView.setOnScrollListener(onScrollListener);
    }

    /**
     * Re-applies the stored list under the new mode; with no members stored only the field
     * changes.
     */
    public void setViewMode(int mode) {
        viewMode = mode;

        if (Utility.isNotEmpty((Collection) memberList)) {
            setMembers(memberList);
        }
    }

    /**
     * Must be forwarded from the host's activity-result callback. -1 is Activity.RESULT_OK;
     * cancelled results and null data are ignored.
     */
    public void onMemberAddResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            if (data == null) return;

            switch (requestCode) {
                case 4097:
                    // Set before the reload so the ADD_PERSON broadcast from this add does not
                    // close the host in refreshIfChanged.
                    memberAdded = true;
                    // 添加人员
                    String type = "5".equals(groupType) ? "school_members" : "group_members";
                    groupRequest.getMembers(userId, groupType, groupId, type, true, 0, new WeakRefResponseListener(this));
                    break;
                case 4098:
                    // 添加成员
                    String type1 = "5".equals(groupType) ? "school_members" : "group_members";
                    groupRequest.getMembers(userId, groupType, groupId, type1, true, 0, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Closes the host when this group was exited, or when a person was added by broadcast without
     * this view's own add flow; otherwise nothing happens.
     */
    public void refreshIfChanged() {
        if (host == null || !host.isAdded()) {
            return;
        }
        if (groupChanged) {
            host.closeSelf();
        } else if (needRefresh && !memberAdded) {
            host.closeSelf();
        }
    }

    /**
     * Does nothing once the host is detached or was never bound, and then the receivers stay
     * registered. Clearing memberList and sectionList empties the lists the adapter may still
     * hold.
     */
    public void release() {
        if (host == null || !host.isAdded()) {
            return;
        }

        if (refreshReceiver != null) {
            GroupManager.unregisterReceiver3(getContext(), refreshReceiver);
            refreshReceiver = null;
        }
        if (exitReceiver != null) {
            GroupManager.unregisterReceiver3(getContext(), exitReceiver);
            exitReceiver = null;
        }

        if (memberList != null) {
            memberList.clear();
        }

        if (sectionList != null) {
            sectionList.clear();
        }

        if (selectedMemberIds != null) {
            selectedMemberIds.clear();
        }
    }

    /**
     * 老师置顶的比较函数
     */
    public static class MemberComparator implements Comparator {
        private SortKeyProvider keyProvider;
        private boolean teacherFirst;

        public MemberComparator(SortKeyProvider p) {
            keyProvider = p;
        }

        public int compareMembers(GroupRelationInfo lhs, GroupRelationInfo rhs) {
            int r = 1;
            if (lhs != null) {
                if (rhs == null) {
                    r = -1;
                } else {
                    // With teacherFirst, user type "2" goes before every other type, and ties fall
                    // back to section keys. Example: a type-"2" member against "10ZHANG" returns
                    // -1 without building keys.
                    if (teacherFirst) {
                        String lhType = lhs.getUserType();
                        String rhType = rhs.getUserType();
                        boolean lht = "2".equals(lhType);
                        boolean rht = "2".equals(rhType);
                        if (lht && !rht) {
                            r = -1;
                        } else if (!lht && rht) {
                            r = 1;
                        } else {
                            lhType = keyProvider.getSectionKey(lhs);
                            rhType = keyProvider.getSectionKey(rhs);
                            r = lhType.compareTo(rhType);
                        }
                    } else {
                        String lhType = keyProvider.getSectionKey(lhs);
                        String rhType = keyProvider.getSectionKey(rhs);
                        r = lhType.compareTo(rhType);
                    }
                }
            }
            return r;
        }

        /**
         * @param teacherFirst 老师置顶标识
         */
        public void setTeacherFirst(boolean teacherFirst) {
            this.teacherFirst = teacherFirst;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareMembers((GroupRelationInfo) lhs, (GroupRelationInfo) rhs);
        }
    }

    /**
     * Keys sort type-"2" users first ("01"), then names starting with A–Z ("10" plus the
     * upper-cased pinyin), then the rest ("30" plus the name, or just "30"). Example: pinyin
     * "zhang" gives "10ZHANG", and "1abc" gives "301ABC".
     */
    public static class SortKeyProvider implements IndexedListBuilder.SectionKeyProvider<GroupRelationInfo> {
        @Override
        public String getSectionKey(GroupRelationInfo item) {
            String key;
            if (item == null) {
                key = "30";
            } else {
                String name = item.getPinyin();
                if (name != null) {
                    name = name.toUpperCase();
                }
                if ("2".equals(item.getUserType())) {
                    key = "01";
                } else {
                    if (name == null) {
                        key = "30";
                    } else {
                        int len = name.length();
                        if (len < 1) {
                            key = "30".concat(name);
                        } else {
                            char c = name.charAt(0);
                            if (c >= 'A' && c <= 'Z') {
                                key = "10".concat(name);
                            } else {
                                key = "30".concat(name);
                            }
                        }
                    }
                }
            }
            return key;
        }
    }

    public static class MemberIdComparator implements Comparator {

        /**
         * Orders by numeric student number; a null or non-numeric number makes Long.parseLong
         * throw.
         */
        public int compareById(GroupRelationInfo lhs, GroupRelationInfo rhs) {
            long a = Long.parseLong(lhs.getStudentNo());
            long b = Long.parseLong(rhs.getStudentNo());
            return a > b ? 1 : a < b ? -1 : 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareById((GroupRelationInfo) lhs, (GroupRelationInfo) rhs);
        }
    }

    /**
     * Turns a sort key into its index letter: "01..." to "*", "10X..." to X, anything else to "#".
     * Example: "10ZHANG" gives "Z".
     */
    public class SectionKeyResolver implements IndexedListBuilder.ItemLabelFunction<GroupRelationInfo> {

        @Override
        public String getSectionText(GroupRelationInfo item, String label) {
            String res;
            if (label != null && label.startsWith("01")) {
                res = "*";
            } else {
                if (label != null && label.startsWith("10")) {
                    // Safe to index 2 because "10" keys always have a letter after the prefix in
                    // SortKeyProvider.
                    res = String.valueOf(label.charAt(2));
                } else {
                    res = "#";
                }
            }
            return res;
        }
    }

    /**
     * Shows the "*" section produced for type-"2" users under the localized teacher title; other
     * names pass through unchanged.
     */
    public class TeacherSectionNamer implements IndexedListBuilder.ItemLabelWithContextFunction<GroupRelationInfo> {
        @Override
        public String getExtraSection(GroupRelationInfo item, String key, String name) {
            return "*".equals(name) ? getContext().getString(R.string.list_section_teacher) : name;
        }
    }


    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // host must be bound before any broadcast arrives; registration happens only from
            // setAdapterAndRefrsh, after a bind sets it.
            if (host.isAdded()) {
                String groupNumber = intent.getStringExtra("group_number");
                // Only broadcasts naming the bound group mark it changed; closing waits for
                // refreshIfChanged.
                if (StringUtils.nullSafeEquals(groupNumber, groupId)) {
                    groupChanged = true;
                }
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (host.isAdded()) {
                // 刷新群组成员列表
                loadMembers(0);

                if (needsCountRefresh) {
                    refreshMemberCount();
                }

                if ("cn.soldalix.yjl.ly.action.ADD_PERSON".equals(intent.getAction())) {
                    needRefresh = true;
                }
            }
        }
    }
}
