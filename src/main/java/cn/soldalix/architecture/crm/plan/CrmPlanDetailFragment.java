/*
 * Opens a saved monthly plan for editing on the publish form it inherits. onCreate reads the
 * message id, the plan JSON and the author's id from the arguments. onActivityCreated lets the
 * author's membership also unlock the recipient row, then parses the JSON and fills the form
 * through showPlan; the screen closes when there is nothing to parse. Submitting keeps the
 * inherited checks but sends the message as an update to the group's message list instead of a new
 * post.
 */
package cn.soldalix.architecture.crm.plan;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MonthlyPlanResp;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.TitledDateRange;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;

/**
 * 修改月计划
 */
@FragmentName("CrmPlanDetailFragment")
public class CrmPlanDetailFragment extends PublishProjectPlanFragment {

    /**
     * Plan as JSON from the "text" argument; empty or unparseable JSON closes the screen.
     */
    private String planJson;
    private String fromUserId;

    private String formatNumber(Number num) {
        // a missing value stays empty instead of showing "null"
        return StringUtils.nullToEmpty(num == null ? null : String.valueOf(num));
    }

    private void showPlan(MonthlyPlanResp.MonthlyPlan planInfo) {
        if (planInfo == null) {
            return;
        }

        // Only the first seven characters, the year-month prefix, are shown and parsed; substring
        // throws when month is shorter than that.
        monthText.setText(planInfo.month == null ? ""
                : planInfo.month.substring(0, 7));
        if (planInfo.month != null) {
            // Setting timeInfo here marks the month as chosen, so submitPlan's month check passes
            // without the picker; only the end date is filled in, which is the part submitPlan
            // sends.
            timeInfo = new TitledDateRange();
            Date date = DateTimeUtil.parseYearMonth(
                    getActivity(), planInfo.month.substring(0, 7));
            timeInfo.setEndDate(date);
        }
        // A list from the plan replaces any current selection; a plan without projects keeps the
        // current one.
        if (planInfo.projects != null) {
            projects = planInfo.projects;
            // Saved plans store projectId/projectName; copying them back into id/name lets the picker
            // and fillProjectTotals treat them like freshly selected projects.
            for (ProjectResp.ProjectInfo v : projects) {
                v.setId(v.projectId);
                v.setName(v.projectName);
            }
        }
        // Runs after projects is set, so the name line and totals come from the plan's projects;
        // the stored values written below then overwrite those totals, and a null stored value
        // blanks its field.
        fillProjectTotals();
        signProjectCount.setText(formatNumber(planInfo.signProjectCount));
        goalAmount.setText(formatNumber(planInfo.goalAmount));
        backpayAmount.setText(formatNumber(planInfo.backpayAmount));
        addClientCount.setText(formatNumber(planInfo.addClientCount));
        addAgentCount.setText(formatNumber(planInfo.addAgentCount));
        visitClientCount.setText(formatNumber(planInfo.visitClientCount));
        visitAgentCount.setText(formatNumber(planInfo.visitAgentCount));
        deployCount.setText(formatNumber(planInfo.deployCount));
    }

    @Override
    protected void sendMessage(Message message) {
        // Edits go through updateMessage rather than publishMessage, aimed at the group's messages
        // URI; submitPlan has already copied msgId into the message id.
        MessageManager.getInstance(getActivity().getApplicationContext()).
                updateMessage(message, getUserId2(), 1, new WeakRefResponseListener(this),
                        MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    protected void setTitle() {
        UIAction.setFragmentTitleRes(this, R.string.crm_modify_plan);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The base class has already checked the current user, so either the viewer or the plan's
        // author being a normal-type member enables the recipient row.
        findGroupRelation(fromUserId);

        if (StringUtils.isEmpty(planJson)) {
            closeSelf();
        } else {
            MonthlyPlanResp.MonthlyPlan bean = GsonUtil.getGson().fromJson(planJson, MonthlyPlanResp.MonthlyPlan.class);
            if (bean == null) {
                closeSelf();
            } else {
                showPlan(bean);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        planJson = args.getString("text");
        fromUserId = args.getString("messaeg_from_user_id");
    }
}
