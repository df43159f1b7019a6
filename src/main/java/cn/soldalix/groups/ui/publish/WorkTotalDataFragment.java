/*
 * Shows a summary table for one message type and group, with header shortcuts to app management
 * and executor settings. onCreate reads the group and type arguments, onViewCreated builds the
 * list with its header, and onActivityCreated requests the summary. handleResponse loads the
 * table's items into the adapter. Tapping a row follows the item's forward value, either to a
 * grade screen or to a filtered work message list built by openDetail. The title's right button
 * opens a message search.
 */
package cn.soldalix.groups.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.category.adapter.SummaryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * 工作统计汇总
 */
@FragmentName("WorkTotalDataFragment")
public class WorkTotalDataFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected LinearLayout emptyView;
    protected ProgressBar progressBar;

    private ListView listView;
    private String title;
    private String groupNumber;
    private String groupType;
    private String messageType;
    private String groupId;
    private String gradeName;
    private SummaryManager service;
    private SummaryAdapter adapter;

    /**
     * Sets the row's key text and sends its clicks to onClick, where the row's view id picks the
     * action. Returns the row's value TextView.
     */
    private TextView bindSummaryItem(View view, int function, int titleId) {
        View item = view.findViewById(function);
        UIAction.setKeyTextRes(item, titleId);
        item.setOnClickListener(this);
        return (TextView) item.findViewById(R.id.value);
    }

    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        View titleBar = view.findViewById(R.id.title_bar);

        // Inside a view pager the title bar is hidden, so no title, subtitle or right button is
        // set. The title_right_btn branch of onClick then has no button to come from.
        if (isFromViewPager()) {
            titleBar.setVisibility(View.GONE);
        } else {
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(gradeName));
            UIAction.setRightButton(view, R.string.evaluate_record_title, this);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.listViewId);
        listView.setOnItemClickListener(this);
        adapter = new SummaryAdapter(getActivity());
        // Adds the header before the adapter, as Android before 4.4 requires. Because it is not
        // selectable, header clicks never reach onItemClick.
        addSummaryHeaderView();
        listView.setAdapter(adapter);
    }

    /**
     * Sets type and status on the params object passed in, then serializes it with Gson into the
     * filter JSON for the list. The status is also set on the search options. For example, an
     * executor row passes "4" and a creator row passes null, and either way the options use search
     * type 16.
     */
    private void openDetail(ReportPage.ReportTable.ReportItem.ReportItemParams params, String title, String status) {
        params.setType(messageType);
        params.setStatus(status);
        JsonObject filterJson = GsonUtil.getGson().toJsonTree(params).getAsJsonObject();
        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
        searchParams.setSearchType(16);
        searchParams.setTitle(title);
        searchParams.setMessageType(messageType);
        searchParams.setFilterJson(filterJson.toString());
        searchParams.setStatus(status);
        startActivity(NormalActivity.getWorkMessageListIntent(getActivity(), searchParams));
    }

    /**
     * Sends one summary request for the type and group read from the arguments. The reply arrives
     * in handleResponse under id 10497.
     */
    private void loadSummary(String messageType, String groupNumber) {
        initHandler();
        getService().requestSummary(messageType, groupNumber, new WeakRefResponseListener(this));
    }

    private int getLayoutId() {
        return R.layout.work_summary_fragment;
    }

    /**
     * 添加list_view的header
     */
    private void addSummaryHeaderView() {
        // Inflated with listView as the parent but not attached, so its layout params fit the
        // list; addHeaderView then attaches it as non-selectable. Its app manager and app setting
        // rows answer through onClick, not onItemClick.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.work_summary_head_view, listView, false);
        listView.addHeaderView(headerView, null, false);
        bindSummaryItem(headerView, R.id.app_manager_item, R.string.app_manager);
        bindSummaryItem(headerView, R.id.app_setting_item, R.string.group_switch_title);
    }

    /**
     * Created lazily and given the application context rather than the activity.
     */
    private SummaryManager getService() {
        if (service == null) {
            service = new SummaryManager(getActivity().getApplicationContext());
        }
        return service;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }

        // Progress is hidden for every reply id before the reply is dispatched.
        ViewUtil.hide(progressBar);
        switch (response.getRequestInfo().getRequestId()) {
            case 10497: {
                ReportPage r = (ReportPage) response.getData();
                // A null table shows the empty view. A non-null table always shows the list, but
                // its items replace the adapter only when non-empty. For example, an empty table
                // on the first load leaves just the header row visible. A code other than 1
                // changes neither view.
                if (r != null && r.getCode() == 1) {
                    ReportPage.ReportTable table = r.getTable();
                    if (table != null) {
                        List<ReportPage.ReportTable.ReportItem> list = table.getItems();
                        ViewUtil.show(listView);
                        ViewUtil.hide(emptyView);
                        if (list != null && !list.isEmpty()) {
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ViewUtil.show(emptyView);
                        ViewUtil.hide(listView);
                    }
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSummary(messageType, groupNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Non-OK results go to the base class. OK results are not acted on here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // A special service code searches with type 12 and carries the title. Any other code
            // searches with type 2.
            SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
            if (Utility.isSpecialServiceCode(messageType)) {
                searchParams.setSearchType(12);
                searchParams.setTitle(title);
            } else {
                searchParams.setSearchType(2);
            }
            searchParams.setMessageType(messageType);
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), searchParams));
        } else if (id == R.id.app_manager_item) {
            // Both header rows open screens scoped to this group. The app manager screen also gets
            // the title, group type and message type.
            startActivity(NormalActivity.getAppManagerIntent(getActivity(), groupId, groupNumber, gradeName, groupType, title, messageType));
        } else if (id == R.id.app_setting_item) {
            startActivity(NormalActivity.getSettingExecuterIntent(getActivity(), groupId, groupNumber, gradeName, "1"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read without a null check, so the fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        gradeName = bundle.getString("grade_name");
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
        groupNumber = bundle.getString("group_number");
        groupId = bundle.getString("group_id");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header row. getItemAtPosition resolves it through the
        // header-aware adapter, so the ReportItem returned matches the row that was tapped.
        ReportPage.ReportTable.ReportItem item = (ReportPage.ReportTable.ReportItem) parent.getItemAtPosition(position);
        if (item != null) {
            item.getParams();
            String forward = item.getForward();
            ReportPage.ReportTable.ReportItem.ReportItemParams params = item.getParams();
            if (params != null) {
                // forward picks the target. "subTab" opens the grade screen with the item's group
                // id and date range, "creator" opens the list with no status, and "executor" opens
                // it with status "4". Any other value, or null params, does nothing.
                if (StringUtils.nullSafeEquals(forward, "subTab")) {
                    startActivity(NormalActivity.buildGradeIntent(getActivity(), item.getName(), gradeName, messageType,
                            params.getGroupId(), params.getStartDate(), params.getEndDate(), true));
                } else if (StringUtils.nullSafeEquals(forward, "creator")) {
                    openDetail(params, item.getName(), null);
                } else if (StringUtils.nullSafeEquals(forward, "executor")) {
                    openDetail(params, item.getName(), "4");
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Android calls onViewCreated before onActivityCreated, so the adapter and views exist
        // before the summary request is sent.
        initViews(view);
    }

}
