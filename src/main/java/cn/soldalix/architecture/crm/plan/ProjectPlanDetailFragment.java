/*
 * Shows a submitted monthly plan as a report sheet followed by its related projects, and lets its
 * author open it for editing. onCreate stores the message id, plan JSON, author and group name
 * from the arguments. loadData asks for the plan's detail table, and requestSummaryHistory asks
 * for the project list filtered by the same message id. handleResponse binds the table and keeps
 * it in reportData, which handleReportPage then consults when it fills the footer with one
 * tappable row per project. The edit button opens CrmPlanDetailFragment with the same plan JSON; a
 * project row opens that project's own CRM record.
 */
package cn.soldalix.architecture.crm.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 计划明细
 */
@FragmentName("ProjectPlanDetailFragment")
public class ProjectPlanDetailFragment extends SummaryFragment {
    private String planJson;
    private String subTitle;
    private String fromUserId;
    /**
     * Group name from the "group_name" argument, handed on to the edit screen and to each project
     * record.
     */
    private String pickingStart;

    @Override
    protected void updateAppManagerVisibility(int position) {
        // Hidden for every position; this screen never shows the app-manager entry.
        appManagerItem.setVisibility(View.GONE);
    }

    @Override
    protected void initTitleBar(View view) {
        // title is parsed and then reformatted, so it stays empty if parsing fails.
        Date date = DateTimeUtil.parseChineseYearMonth(title);
        title = DateTimeUtil.formatChineseYearMonthOrEmpty(getActivity(), date);
        ((TextView) view.findViewById(R.id.title_text)).setText(getString(R.string.crm_plan_detail_fmt, title));

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        checkUserIsMember(fromUserId);
        // Editing is offered only to the plan's author, or when normalType is set; a null
        // fromUserId throws here.
        if (fromUserId.equals(getUserId2()) || normalType) {
            UIAction.setRightButton(view, R.string.group_time_table_edit, this);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1027:
                // Code 1 closes this screen; any other result, or a missing body, shows the
                // server's error.
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            case 10501:
                ReportData reportData = (ReportData) response.getData();
                if (reportData != null && reportData.getCode() == 1) {
                    // Kept so handleReportPage can later tell whether a table was bound.
                    this.reportData = reportData;
                    bindSheet(reportData.getTable());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void requestSummaryHistory(String sign, String from) {
        // Replaces the inherited history request: sign and from are ignored, and the projects
        // linked to this plan are fetched by its msgId.
        initHandler();
        HashMap<String, String> map = new HashMap<>(1);
        map.put("msgId", msgId);
        new CRMManager(getActivity().getApplicationContext())
                .getCrmProjectList(getUserId2(), map, "project_list", true, true,
                        new WeakRefResponseListener(this));
    }

    @Override
    protected void loadData() {
        // Requests the table view of this plan for this group, using the message id from the
        // arguments.
        getSummaryManager().requestDetailTableWithTemplate(groupId, "1046", msgId, getUserId2(), "planDetail", new WeakRefResponseListener(this));
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_contract_relative_opportunity;
    }

    @Override
    protected void handleReportPage(Response response) {
        ProjectResp projectResp = (ProjectResp) response.getData();
        if (projectResp != null && projectResp.getCode() == 1) {
            List<ProjectResp.ProjectInfo> list = projectResp.getProjects();
            // An empty or missing list leaves the footer untouched, so no section heading appears.
            if (Utility.isEmpty(list)) {
                return;
            }
            TextView json = (TextView) sheetFooter.findViewById(R.id.tv_more_message);
            json.setVisibility(View.VISIBLE);
            json.setText(R.string.crm_contract_relative_opportunity);
            // Old rows are removed first, so a repeated response does not list projects twice.
            footerList.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View child;
            TextView label;
            TextView content;
            for (ProjectResp.ProjectInfo info : list) {
                child = inflater.inflate(R.layout.pref_item_a, footerList, false);
                // Every row shares R.id.custom_id and carries its ProjectInfo as tag; onClick
                // reads the tag back to open that project.
                child.setOnClickListener(this);
                child.setId(R.id.custom_id);
                label = (TextView) child.findViewById(R.id.key);
                label.setText(StringUtils.nullToEmpty(info.getName()));
                content = (TextView) child.findViewById(R.id.value);
                content.setText(StringUtils.nullToEmpty(info.description));
                child.setTag(info);
                footerList.addView(child);
            }

            // reportData must already hold the table response here; with a table the footer is
            // appended to the sheet, without one the empty view is shown instead.
            if (reportData.getTable() != null) {
                spreadSheet.addFooter(sheetFooter);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Passes the group, message type, group name, author, message id and plan JSON this
            // screen received, so CrmPlanDetailFragment can prefill the form and update this same
            // message.
            startActivity(
                    NormalActivity.openClassWithMessage(getActivity(), groupId,
                            groupNumber, "1093",
                            pickingStart, fromUserId,
                            msgId, planJson, CrmPlanDetailFragment.class));
        } else if (id == R.id.custom_id) {
            ProjectResp.ProjectInfo opportunity = (ProjectResp.ProjectInfo) v.getTag();
            if (opportunity != null) {
                // The record intent is built from the tagged project's msgId, and the "check"
                // extra is set on every such launch.
                Intent intent = NormalActivity.createCrmIntent(getActivity(), pickingStart, groupId,
                        String.valueOf(opportunity.msgId), getUserId2(), groupType);
                intent.putExtra("check", true);

                startActivity(intent);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        planJson = args.getString("text");
        subTitle = args.getString("sub_title");
        fromUserId = args.getString("messaeg_from_user_id");

        pickingStart = args.getString("group_name");
        // Fixed message type, the same value handed to the edit screen.
        messageType = "1093";
    }
}
