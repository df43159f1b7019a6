/*
 * Shows a supervisory evaluation list for one group, either by project (type 1) or by unit (type
 * 2), and opens a search screen when a row is tapped. onCreate reads the group and mode from the
 * arguments, and onActivityCreated resolves queryId and requests the list. handleResponse then
 * flattens the grouped reply into header rows, each followed by its children, for the
 * PreferenceAdapter. The fragment is its own title, subtitle and view-type provider, reading each
 * row back from the adapter. A local broadcast of the refresh action, sent by
 * SupervisorEvaluationInputFragment.finishSend, reloads the list through handleMessage while the
 * receiver is registered, from onActivityCreated to onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ReportData2;
import cn.soldalix.groups.logic.transport.data.ReportData2.EducationGroup;
import cn.soldalix.groups.logic.transport.data.ReportData2.GroupCategory;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PreferenceAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 督查评价
 *
 */
@FragmentName("SupervisorEvaluationFragment")
public class SupervisorEvaluationFragment extends PlainListFragment implements
        Handler.Callback, PreferenceAdapter.ViewTypeProvider, PreferenceAdapter.TitleProvider, PreferenceAdapter.SubtitleProvider {

    /** 1：按项目；2：按单位 */
    private int type;
    /** 群组编号  */
    private String groupNumber;
    /** 消息类型 */
    private String messageType;
    /**
     * Parent id taken from the stored group record in onActivityCreated. It is sent with every
     * supervisor request and passed on to the search screen, and stays null when the group is not
     * found.
     */
    private String queryId;
    /** 群ID */
    private String groupId;
    private String groupName;
    private String groupType;

    /**
     * Created in onViewCreated; handleResponse, the three provider methods and onItemClick all
     * read it, so they depend on the view having been created.
     */
    private PreferenceAdapter adapter;
    private Context context;
    /**
     * Kept so onDestroyView can unregister it; that method resets it to null so the next
     * registerRefreshReceiver builds a new one.
     */
    private UIAction.CommonReceiver refreshReceiver;
    /**
     * Last successful reply of either kind; onItemClick reads its startDate and endDate.
     */
    private ReportData2 evaluationData;
    /**
     * Built on the first item click and reused for later clicks; each click overwrites the fields
     * it sets.
     */
    private SearchMessageFragment.SearchOptions searchParams;
    /**
     * Report title from the last non-empty reply, shown as the subtitle and copied into the search
     * options.
     */
    private String title;

     /**
      * The receiver posts message 1 to a Handler bound to this fragment's handleMessage, which
      * reloads the list. An existing receiver object is reused, and only a fresh registration is
      * made.
      */
     private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new UIAction.CommonReceiver(this, new Handler(this),
                    1, "cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    /**
     * 获取消息
     */
    private void loadSupervisors() {
        initHandler();
        GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
        // Replies come back to handleResponse under request id 332 (school groups) or 317 (content
        // categories); type carries the project or unit mode.
        groupManager.getSupervisors(getUserId(), queryId, type,
                new WeakRefResponseListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getPreferredTitleRes() {
        return R.string.supervisor_evaluation_title;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // Both cases flatten a two-level reply the same way. Each group becomes a header item
        // holding only a name, with its id left null so getViewType gives 0, followed by its
        // children. Groups A with schools s1, s2 and B with none give the list A, s1, s2, B.
        switch (response.getRequestInfo().getRequestId()) {
            case 332:
                // 按学校
                ReportData2 schoolData = (ReportData2) response.getData();
                // A null body or a code other than 1 shows the error and leaves the previous data,
                // title and list in place.
                if (schoolData == null || schoolData.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                evaluationData = schoolData;
                List<EducationGroup> sgroups = evaluationData.sgroups;
                // An empty group list still replaces evaluationData but leaves the adapter and the
                // subtitle unchanged.
                if (!Utility.isEmpty(sgroups)) {
                    List<EducationGroup.SchoolItem> items = new ArrayList<EducationGroup.SchoolItem>();
                    for (EducationGroup group : sgroups) {
                        EducationGroup.SchoolItem parent = new EducationGroup.SchoolItem();
                        parent.schoolName = group.name;
                        items.add(parent);
                        if (Utility.isNotEmpty(group.schools)) {
                            items.addAll(group.schools);
                        }
                    }
                    title = evaluationData.title;
                    UIAction.setSubTitleText(this, title);

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Same flattening over categories: the header CategoryItem carries only the name, and
            // the children come from childs.
            case 317:
                // 按内容
                ReportData2 categoryData = (ReportData2) response.getData();
                if (categoryData == null || categoryData.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                evaluationData = categoryData;
                List<GroupCategory> items = evaluationData.items;
                if (!Utility.isEmpty(items)) {
                    List<GroupCategory.CategoryItem> list = new ArrayList<GroupCategory.CategoryItem>();
                    for (GroupCategory category : items) {
                        GroupCategory.CategoryItem parent = new GroupCategory.CategoryItem();
                        parent.name = category.name;
                        list.add(parent);
                        if (Utility.isNotEmpty(category.childs)) {
                            list.addAll(category.childs);
                        }
                    }
                    title = evaluationData.title;
                    UIAction.setSubTitleText(this, title);

                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();

                }
                break;
            // Other request ids go to the base list fragment.
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewType(int position) {
        // Type 0 marks a header row, which is one with a null id, and type 1 a normal entry;
        // objects of any other class also count as entries.
        Object item = adapter.getItem(position);
        int viewType = 0;
        if (item instanceof EducationGroup.SchoolItem) {
            viewType = ((EducationGroup.SchoolItem) item).id == null ? 0 : 1;
        } else if (item instanceof GroupCategory.CategoryItem) {
            viewType = ((GroupCategory.CategoryItem) item).id == null ? 0 : 1;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(int position) {
        // Headers and entries both show their name; objects of any other class get a null title.
        Object item = adapter.getItem(position);
        String title = null;
        if (item instanceof EducationGroup.SchoolItem) {
            title = ((EducationGroup.SchoolItem) item).schoolName;
        } else if (item instanceof GroupCategory.CategoryItem) {
            title = ((GroupCategory.CategoryItem) item).name;
        }
        return title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubtitle(int position) {
        // The subtitle is the item's remark; the header items built in handleResponse set no
        // remark.
        Object item = adapter.getItem(position);
        String subtitle = null;
        if (item instanceof EducationGroup.SchoolItem) {
            subtitle = ((EducationGroup.SchoolItem) item).remark;
        } else if (item instanceof GroupCategory.CategoryItem) {
            subtitle = ((GroupCategory.CategoryItem) item).remark;
        }
        return subtitle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Any message delivered to this callback reloads the whole list; returning true marks it
        // handled.
        loadSupervisors();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request needs queryId, so it is read from the group's tags before loadSupervisors
        // runs. It stays null when the group is not found.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
        queryId = null;
        if (group != null) {
            queryId = group.getPId();
        }
        loadSupervisors();
        registerRefreshReceiver();
    }

    @Override
    public void onClick(View v) {
        // The right title button opens the same screen in the other mode: type 2 switches to 1,
        // and 1 or any other value switches to 2. super.onClick still runs afterwards for every
        // click.
        switch (v.getId()) {
            case R.id.title_right_btn:
                int type = 2;
                if (this.type == 2) {
                    type = 1;
                }
                startActivity(NormalActivity.buildGroupTypeIntent(getActivity(), groupId, groupNumber, groupName, groupType, messageType, type));
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present; type defaults to 2 (by unit) when the key is absent.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
        type = bundle.getInt("type", 2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here, paired with the registration in onActivityCreated, stops the
        // broadcast from reaching this fragment once its view is gone. Clearing the field makes
        // the next registration build a fresh receiver.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows and entry rows both reach this code; the class of the row picks the search
        // type below.
        Object object = adapter.getItem(position);
        if (searchParams == null) {
            searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
        }

        int reportType = 0;
        String schoolName = null;
        String schoolId = null;
        String value = null;
        if (object instanceof EducationGroup.SchoolItem) {
            EducationGroup.SchoolItem item = (EducationGroup.SchoolItem) object;
            schoolName = item.schoolName;
            schoolId = String.valueOf(item.schoolId);
            // School rows search with report type 22 and the row's school group id.
            reportType = 22;
            searchParams.setType(reportType);
            searchParams.setSchoolGroupId(item.groupId);
        } else if (object instanceof GroupCategory.CategoryItem) {
            GroupCategory.CategoryItem item = (GroupCategory.CategoryItem) object;
            schoolName = item.name;
            String categoryId = String.valueOf(item.id);
            // Category rows search with report type 5 and the category id. In project mode their
            // value string is parsed into maxValue below.
            reportType = 5;
            value = item.value;
            searchParams.setType(reportType);
            searchParams.setCategoryId(categoryId);
        }
        searchParams.setTitle(title);
        searchParams.setItemName(StringUtils.nullToEmpty(schoolName));
        // The same message type, 1168, is stamped on evaluations by
        // SupervisorEvaluationInputFragment.buildMessage.
        searchParams.setMessageType("1168");
        searchParams.setStartDate(evaluationData.startDate);
        searchParams.setEndDate(evaluationData.endDate);
        searchParams.setGroupNumber(groupNumber);
        // maxValue stays 0 outside project mode. In project mode a value of "10" becomes 10 and is
        // sent to the search screen with the mode, queryId and schoolId.
        int maxValue = 0;
        // 按项目
        if (type == 1) {
             maxValue = Integer.parseInt(value);
        }
        startActivity(SearchSupervisorEvaluationFargment.newIntent(getActivity(), searchParams, type, maxValue, queryId, schoolId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // The button names the mode a tap switches to: type 2 shows the project label, and any
        // other type shows the school label.
        int rightText = R.string.supervisor_evaluation_right_title_school;
        if (type == 2) {
            rightText = R.string.supervisor_evaluation_right_title_project;
        }
        UIAction.setRightButton(view, rightText, this);
        // Rows are described by this fragment's provider methods above, and pref_item_a is the row
        // layout.
        adapter = new PreferenceAdapter(context);
        adapter.setTitleProvider(this);
        adapter.setSubtitleProvider(this);
        adapter.setViewTypeProvider(this);
        adapter.setItemLayout(R.layout.pref_item_a);
        listView.setAdapter(adapter);
    }
}
