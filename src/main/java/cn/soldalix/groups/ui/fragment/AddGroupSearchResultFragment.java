/*
 * Shows course/group search results for a keyword and the grade, course and version filters passed
 * in the fragment arguments. onCreate reads the arguments, onViewCreated sets up the list and a
 * header naming the filters, and onActivityCreated shows cached results from a local JSON file
 * before requesting fresh ones over the network. Every search response with request id 2834 goes
 * through handleSearchResult. That method replaces the list when the request carried no last id
 * and appends to it otherwise, then decides whether more pages can load. Tapping a row opens the
 * group detail screen for a result, and an OK result with data is handed back through
 * setResultAndFinish.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 群组搜索结果界面
 */
@FragmentName(value = "AddGroupSearchResultFragment")
public class AddGroupSearchResultFragment extends BaseResponseFragment
        implements Handler.Callback,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        MGSwipeRefreshListView.OnRefreshListener {

    private MGSwipeRefreshListView listView;
    private SearchResultAdapter adapter;
    private View emptyView;
    private List<GroupInfo> groupList;
    private CourseManager groupService;
    /**
     * The keyword and filter ids come from the arguments and are passed unchanged to the
     * first-page request and to every load-more request.
     */
    private String keyword;
    private String gradeName;
    private String courseName;
    private String versionName;
    private String messageType;

    private String gradeId;
    private String courseId;
    private String versionId;
    /**
     * Chooses how paging ends: by the server's hasMore flag when true, or by page size when false;
     * it also decides whether schoolNumber is sent.
     */
    private boolean isSchoolAddCourse;
    private String schoolNumber;
    private String schoolId;
    /**
     * Page index from the last school-mode response, sent back with the next load-more request; a
     * missing value in the response becomes 0.
     */
    private Integer pageIndex;
    /** 是否可以加载更多 */
    private Integer pageCursor;

    /**
     * 处理响应信息
     *
     * @param request  请求
     * @param response 响应
     */
    private void handleSearchResult(Request request, GroupResp response) {
        // The request is null when the result comes from the cache in onActivityCreated, so cached
        // data is handled as a refresh.
        CourseManager.CourseRequestArgs requestData = request == null ? null
                : (CourseManager.CourseRequestArgs) request.getData();
        // Load-more requests carry the last item's id as lastId, so an empty or absent lastId
        // marks a first page that replaces the list.
        boolean isRefresh = requestData == null || StringUtils.isEmpty(requestData.getLastId());

        List<GroupInfo> groupList1 = response.getGroups();
        // 判断是刷新还是加载更多
        if (isRefresh) {
            // The list reference is the response's own list, and later pages are appended to it in
            // place.
            groupList = groupList1;
            // If there is no empty view, this returns before finishRefresh and before the adapter
            // update, so the new list is not shown.
            if (emptyView == null) {
                return;
            }
            if (groupList == null || groupList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // A page is appended only when the current list exists; if groupList is null, the page
            // is dropped.
            if (groupList1 != null && !groupList1.isEmpty() && groupList != null) {
                groupList.addAll(groupList1);
            }
        }
        listView.finishRefresh();

        if (isSchoolAddCourse) {
            pageIndex = response.getPageIndex() == null ? 0 : Integer.valueOf(response.getPageIndex());
            pageCursor = response.getHasMore();
            // 判断是否可以加载更多
            if (pageCursor == null || pageCursor.equals(Constants.EnableFlag.DISABLED)
                    || pageCursor == null) {
                // Paging stops when hasMore is null or equals the DISABLED flag.
                listView.setCanLoadMore(false);
                listView.setNoMore(null);
            } else {
                listView.setCanLoadMore(true);
            }
        } else {
            // Without a hasMore flag, a page shorter than 20 is taken as the last one. For
            // example, 19 items turn load-more off, while exactly 20 leave it on, and the
            // following shorter page turns it off.
            if (groupList1 == null || groupList1.size() < 20) {
                listView.setCanLoadMore(false);
                listView.setLoadMore(null);
            } else {
                listView.setCanLoadMore(true);
            }
        }

        SearchResultAdapter adapter = getSearchResultAdapter();
        // The adapter is given the current list reference on each result, covering both the
        // replace and append cases.
        adapter.setItems(groupList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获得群组管理服务类对象
     *
     * @return 群组管理服务类
     */
    private CourseManager getGroupService() {
        // Created lazily with the application context, so the service does not hold the activity.
        if (groupService == null) {
            groupService = new CourseManager(getActivity().getApplicationContext());
        }
        return groupService;
    }

    /**
     * 获取列表适配器
     */
    private SearchResultAdapter getSearchResultAdapter() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 添加标题
     */
    private void addHeaderViews() {
        ListView mListView = listView.getRefreshableView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View pref = inflater.inflate(R.layout.pref_item_a, mListView, false);
        // The header row's click goes to onClick, which only reacts to the back button id.
        pref.findViewById(R.id.item).setOnClickListener(this);

        TextView key = (TextView) pref.findViewById(R.id.key);
        pref.findViewById(R.id.arrow).setVisibility(View.GONE);
        // The header appears only when a grade name is set. Course and version names are appended
        // with single spaces, e.g. grade "G7", course "Math" and no version give "G7 Math".
        if (!StringUtils.isEmpty(gradeName)) {
            StringBuilder sb = new StringBuilder();
            if (!StringUtils.isEmpty(gradeName)) {
                sb.append(gradeName);
            }
            if (!StringUtils.isEmpty(courseName)) {
                sb.append(" ").append(courseName);
            }
            if (!StringUtils.isEmpty(versionName)) {
                sb.append(" ").append(versionName);
            }
            key.setText(sb.toString());
            // Headers are added as non-selectable, so taps on them do not reach onItemClick with a
            // group.
            mListView.addHeaderView(pref, null, false);
            UIAction.setBackgroundKeepPadding(pref, R.drawable.bg_pref_item_divider_none);
            // A section divider header follows the filter row.
            mListView.addHeaderView(inflater.inflate(R.layout.list_section_item, mListView, false), null, false);
        }

    }

    /*
     * 获取数据
     */
    private void requestSearch() {
        initHandler();
        // An empty lastId and a null page index request the first page, and schoolNumber is sent
        // only in school mode. The response arrives in handleResponse through the weak-reference
        // listener.
        getGroupService().searchCourses(getUserId2(),
                "", keyword, messageType, gradeId, courseId,
                versionId, isSchoolAddCourse ? schoolNumber : "", "course_search", true, isSchoolAddCourse, null, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // Responses arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 2834: {
                GroupResp resp = (GroupResp) response.getData();
                // Code 1 means success; any other code or a null body shows the error and only
                // stops the refresh indicator, leaving the list as it was.
                if (resp != null && resp.getCode() == 1) {
                    handleSearchResult(r, resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    listView.finishRefresh();
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Pull-to-refresh is turned off in onViewCreated.
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {

    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {
        // 判断群组集合是否为空
        if (groupList == null || groupList.isEmpty()) {
            return;
        }
        // 获取最后一个对象
        GroupInfo info = groupList.get(groupList.size() - 1);

        // 如果找到的实体不存在,或者id为空那么直接返回
        if (info == null || info.getId() == null || info.getId() == 0) {
            return;
        }

        // 获取下一页的数据
        initHandler();
        // Sends the last item's id as lastId, so handleSearchResult treats the response as an
        // append. pageIndex from the previous response is included.
        getGroupService().searchCourses(getUserId2(), String.valueOf(info.getId()), keyword, messageType,
                gradeId, courseId, versionId, isSchoolAddCourse ? schoolNumber : "", "course_search", true, isSchoolAddCourse, pageIndex, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        // Message 1 triggers a new search; returning false leaves the message unconsumed.
        switch (msg.what) {
            case 1:
                requestSearch();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 账号
        String userId = getUserId2();
        // 缓存文件名
        String fileName = CourseManager.buildCourseFileName(userId, "course_search", null, null);
        // The cache file name is built from the user id and the "course_search" tag only, without
        // the keyword or filter ids.
        GroupResp response = Utility.loadCacheJson(getActivity(), userId, fileName, GroupResp.class);
        if (response != null && response.getCode() == 1) {
            // Cached results are shown first, and the network response that follows replaces them
            // as another refresh.
            handleSearchResult(null, response);
        }
        // 联网获取搜索结果
        requestSearch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Non-OK results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Request code 2 is the group detail screen started from onItemClick; its result data
            // is passed back and this screen finishes.
            case 2:
                setResultAndFinish(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 点击事件
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("search_keyword");
            gradeName = args.getString("search_tag_gradename");
            courseName = args.getString("search_tag_coursename");
            versionName = args.getString("search_tag_versionname");

            gradeId = args.getString("search_tag_grade_id");
            courseId = args.getString("search_tag_course_id");
            versionId = args.getString("search_tag_versionname_id");

            // The containsKey checks keep the defaults (false or null) when the caller omits these
            // keys.
            if (args.containsKey("is_school_add_course")) {
                isSchoolAddCourse = args.getBoolean("is_school_add_course", false);
            }
            if (args.containsKey("school_number")) {
                schoolNumber = args.getString("school_number");
            }
            if (args.containsKey("school_id")) {
                schoolId = args.getString("school_id");
            }
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header rows, so position maps to the right group.
        GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
        if (info != null && info.getId() != null) {
            Intent intent = NormalActivity.buildGroupAvatarIntent(getActivity(),
                    String.valueOf(info.getId()), info.getGroupId(), info.getName(), info.getLogo()
            );
            intent.putExtra("is_from_search", true);
            String type = info.getType();
            // Falls back to type "23" when the group has no type.
            intent.putExtra("group_type", StringUtils.isEmpty(type) ? "23" : type);
            // True only when isInvite is non-null and equals the ENABLED flag.
            intent.putExtra("school_has_bind_course", info.getIsInvite() != null && info.getIsInvite() == Constants.EnableFlag.ENABLED);
            NormalActivity.putSchoolExtras(intent, isSchoolAddCourse, schoolId, schoolNumber, messageType);
            // Code 2 is matched in onActivityResult.
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.search_result);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // 下拉
        listView.setCanRefresh(false);
        // 加载更多
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);
        // Headers are added before setAdapter, since older ListView versions reject addHeaderView
        // once an adapter is set.
        addHeaderViews();
        listView.setAdapter(getSearchResultAdapter());
        // Looked up after the list setup; handleSearchResult checks it for null.
        emptyView = view.findViewById(R.id.empty_view);
    }

    /**
     * Binds each GroupInfo to a row showing its logo, name and description.
     */
    public class SearchResultAdapter extends GenericListAdapter<GroupInfo> {

        public SearchResultAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused through the ViewHolder kept in the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.college_course_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
                holder.courseName = ((TextView) convertView.findViewById(R.id.course_name));
                holder.courseManager = ((TextView) convertView.findViewById(R.id.course_manager));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupInfo gi = getItem(position);
            String logo = gi.getLogo();
            ImageDisplayUtils.displayGoodsSmall(holder.icon, logo);
            // A null name or description is shown as empty text.
            holder.courseName.setText(StringUtils.nullToEmpty(gi.getName()));
            holder.courseManager.setText(StringUtils.nullToEmpty(gi.getDescription()));
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView courseName;
            TextView courseManager;
        }
    }
}
