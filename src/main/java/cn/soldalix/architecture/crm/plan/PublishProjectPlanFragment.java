/*
 * Collects a monthly plan (a recipient, a month, related projects and eight numeric targets) and
 * posts it to the group as a message. onViewCreated binds the form and the month picker,
 * onActivityCreated makes the current member the default recipient, and the recipient and project
 * pickers return their choices through onActivityResult. A picked month is not adopted in
 * onConfirm itself; handleResponse sets timeInfo once a range comes back with a success code.
 * submitPlan checks the form in a fixed order, builds the plan JSON and hands the message to
 * sendMessage, which a subclass overrides to update instead of publish. Back presses go through
 * confirmExit, which asks before a form with input is discarded.
 */
package cn.soldalix.architecture.crm.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MonthlyPlanResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.TitledDateRange;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.picker.DayWeekMonthPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月计划 填写内容
 */
@FragmentName("PublishProjectPlanFragment")
public class PublishProjectPlanFragment extends BaseResponseFragment
        implements View.OnClickListener, ViewStateListener,
        PickerBase.PickerEventListener, BackPressHandler {
    /**
     * Group number used for member lookups, the recipient picker, the project selector and as the
     * message's group id.
     */
    protected String groupNumber;
    private String groupId;
    private String groupName;
    private String messageType;
    /**
     * Id of the message being edited; when set, submitPlan copies it into the outgoing message.
     */
    protected String msgId;
    /**
     * Chosen month; null until a range is adopted in handleResponse or a subclass sets it, and
     * submitPlan refuses to send without it. Only its end date is sent.
     */
    protected TitledDateRange timeInfo;
    protected EditText signProjectCount;
    protected EditText goalAmount;
    protected EditText backpayAmount;
    protected EditText addClientCount;
    protected EditText addAgentCount;
    protected EditText visitClientCount;
    protected EditText visitAgentCount;
    protected EditText deployCount;
    private EditText signAgentEdit;
    private EditText operationalEdit;
    protected TextView monthText;
    /**
     * Recipient of the plan; null blocks submitPlan.
     */
    private GroupRelationInfo relationInfo;
    /**
     * Exit confirmation dialog from confirmExit, dismissed in onDestroyView.
     */
    private CustomDialog progressDialog3;
    private DayWeekMonthPicker datePicker;
    /**
     * Selected projects carrying id and name; null means none picked and blocks submitPlan, while
     * an empty list is accepted.
     */
    protected List<ProjectResp.ProjectInfo> projects;
    /**
     * Shown as the goal field's hint, so the empty field reads 0.
     */
    private int goalHint = 0;
    private TextView toText;
    private View arrowView;
    private View toItemView;
    private TextView projectNamesText;

    private boolean hasInput() {
        boolean can;
        // The form counts as touched when a month is chosen or any of the eight numeric fields has
        // text; otherwise only the project name line decides.
        if (timeInfo == null && StringUtils.isEmpty(signProjectCount.getText().toString().trim())
                && StringUtils.isEmpty(goalAmount.getText().toString().trim())
                && StringUtils.isEmpty(backpayAmount.getText().toString().trim())
                && StringUtils.isEmpty(addClientCount.getText().toString().trim())
                && StringUtils.isEmpty(addAgentCount.getText().toString().trim())
                && StringUtils.isEmpty(visitClientCount.getText().toString().trim())
                && StringUtils.isEmpty(visitAgentCount.getText().toString().trim())
                && StringUtils.isEmpty(deployCount.getText().toString().trim())) {
            String content = projectNamesText.getText().toString().trim();
            can = !StringUtils.isEmpty(content) || !StringUtils.isEmpty(content);
        } else {
            can = true;
        }

        return can;
    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            datePicker.hide();
            TitledDateRange info = datePicker.getTimeInfo();
            if (info != null) {
                initHandler();
                MessageManager.getInstance(getActivity()).
                        queryCrmPlanExisted2(groupNumber, getUserId2(),
                                info, new WeakRefResponseListener(this));
            }
        }
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_project_plan, container, false);
    }

    protected ContentQueries.GroupMember findGroupRelation(String userId) {
        // Returns null for a user who is not in the group. For a normal-type member the recipient
        // row shows its arrow and becomes clickable; nothing hides the arrow again, so a later
        // call can only enable the row.
        ContentQueries.GroupMember relation = ContentQueries.GroupMember.queryMember(getActivity(),
                groupNumber, userId, userId);
        if (relation == null) {
            return null;
        }
        boolean selectable = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
        if (selectable) {
            arrowView.setVisibility(View.VISIBLE);
            toItemView.setOnClickListener(this);
        }
        return relation;
    }

    @Override
    public void onPageChanged(int position) {
        // Any page change in the picker closes it through hideDeferred.
        datePicker.hideDeferred();
    }

    @Override
    public boolean isSelectable(int type) {
        return false;
    }

    /**
     * Publishes a new message; CrmPlanDetailFragment overrides this to update an existing one.
     */
    protected void sendMessage(Message message) {
        MessageManager.getInstance(getActivity().getApplicationContext()).
                publishMessage(message, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        MessageListResp listResp;
        switch (request.getRequestId()) {
            // Both ids end the same way: the progress dialog from submitPlan is dismissed, code 1
            // finishes the screen with an empty result Intent, and anything else shows the
            // server's error.
            case 1026:
            case 1027: {
                dismissProgress();
                listResp = (MessageListResp) response.getData();
                if (listResp != null && listResp.getCode() == 1) {
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            case 1074: {
                BaseResp baseResp = (BaseResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    // The range is read from the request's own data rather than the picker, so the
                    // month adopted is the one that was queried even if the picker moved since;
                    // only a success code makes it timeInfo.
                    TitledDateRange dateRange = (TitledDateRange) request.getData();
                    if (dateRange != null) {
                        timeInfo = dateRange;
                        monthText.setText(timeInfo.getTitle());
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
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
        // When the current user is not found in the group no default recipient is set, and
        // submitPlan will ask for one.
        ContentQueries.GroupMember relation = findGroupRelation(getUserId2());
        if (relation != null) {
            // The current member is the default recipient: its person id, user type, avatar and
            // name, which the submit and picker code later read back.
            relationInfo = new GroupRelationInfo();
            relationInfo.setUserId(relation.getPersonId());
            relationInfo.setUserType(relation.getUserType());
            relationInfo.setAvatar(relation.getAvatar());
            relationInfo.setName(relation.getName());
            toText.setText(StringUtils.nullToEmpty(relationInfo.getName()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Any result other than RESULT_OK goes to the superclass, so cancelling a picker keeps the
        // current recipient and projects.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String value;
        switch (requestCode) {
            // Recipient picker result: an empty or unparseable "text" extra clears the recipient,
            // which makes submitPlan ask for one again.
            case 0x4001:
                value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    relationInfo = null;
                    toText.setText("");
                    return;
                }
                GroupRelationInfo relation = GroupRelationInfo.parseInfo(value);
                if (relation == null) {
                    relationInfo = null;
                    toText.setText("");
                    return;
                }
                relationInfo = relation;
                toText.setText(StringUtils.nullToEmpty(relationInfo.getName()));
                break;

            case 1:
                if (data != null) {
                    String json = data.getStringExtra("text");
                    // Project picker result replaces the whole selection; fillProjectTotals then
                    // rewrites the name line and overwrites the project count and goal fields, and
                    // an empty list leaves the earlier name line as it was.
                    projects = Utility.parseJsonList(json, ProjectResp.ProjectInfo.class);
                    fillProjectTotals();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLayoutChanged(boolean visible, final int softKeyboardHeight, final int leftWidthInWindow, final int rawWidth, final int rawHeight) {
        if (visible) {
            // Once the soft keyboard shows, the month picker is closed; the post runs this on the
            // picker's queue after the current layout change.
            datePicker.post(new Runnable() {
                @Override
                public void run() {
                    if (datePicker != null && datePicker.isPickerShowing()) {
                        datePicker.hide();
                    }
                }
            });
        }
    }

    protected void setTitle() {
        UIAction.setFragmentTitleRes(this, R.string.crm_plan_title);
    }

    protected void fillProjectTotals() {
        if (Utility.isEmpty(projects)) {
            return;
        }
        // The name line is cut short with "..." once it passes eight characters: names Alpha and
        // Beta give "Alpha," (6), then "Alpha,Beta," (11 > 8) plus "...", and removing the last
        // comma yields "Alpha,Beta...". A single Alpha gives just "Alpha".
        StringBuilder builder = new StringBuilder();
        for (ProjectResp.ProjectInfo info : projects) {
            if (info != null) {
                builder.append(info.getName()).append(",");
            }

            if (builder.length() > 8) {
                builder.append("...");
                break;
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }
        projectNamesText.setText(builder.toString());

        // Totals cover every project, not only the ones named: contract numbers sum into the
        // project count and expected amounts into the goal, written as a double such as "1500.0".
        int signAgent = 0;
        double goal = 0;
        for (ProjectResp.ProjectInfo info : projects) {
            signAgent += info.getContractNum();
            goal += info.getExpectTotalAmountValue();
        }
        signProjectCount.setText(String.valueOf(signAgent));
        this.goalAmount.setText(String.valueOf(goal));
    }

    /**
     * Returns true when at least one numeric field is filled in, which is the condition
     * submitPlan requires.
     */
    private boolean isAnyNumericFieldFilled() {
        boolean result;
        String unChecked = signProjectCount.getText().toString().trim();
        String signProjects = goalAmount.getText().toString().trim();

        String backPay = backpayAmount.getText().toString().trim();
        String addClients = deployCount.getText().toString().trim();

        String newsAgent = addClientCount.getText().toString().trim();
        String renew = addAgentCount.getText().toString().trim();
        String newProduce = visitClientCount.getText().toString().trim();
        String intention = visitAgentCount.getText().toString().trim();
        result = !(StringUtils.isEmpty(unChecked) && StringUtils.isEmpty(signProjects) &&
                StringUtils.isEmpty(backPay) && StringUtils.isEmpty(addClients) &&
                StringUtils.isEmpty(newsAgent) && StringUtils.isEmpty(renew)
                && StringUtils.isEmpty(newProduce) && StringUtils.isEmpty(intention));
        return result;
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    protected void submitPlan() {
        String tip;

        // Checks stop at the first gap with a toast, in this order: recipient, month, project
        // list, at least one numeric field, then the deploy count, which is tested only after the
        // other fields are parsed.
        tip = getFormattedString(R.string.please_select_fmt_toast,
                R.string.crm_client_info_managers);
        if (relationInfo == null) {
            showShortToast(tip);
            return;
        }

        tip = getFormattedString(R.string.please_select_fmt_toast,
                R.string.crm_plan_month);
        if (timeInfo == null) {
            showShortToast(tip);
            return;
        }

        tip = getFormattedString(R.string.please_select_fmt_toast,
                R.string.crm_project_title);
        if (projects == null) {
            showShortToast(tip);
            return;
        }

        if (!isAnyNumericFieldFilled()) {
            showLongToastRes(R.string.crm_plan_item_empty_toast);
            return;
        }

        Message message = new Message();
        message.setRefId(MessageManager.newUuid());
        Utility.fillMessageSender(message);
        message.setGroupId(groupNumber);
        message.setType(messageType);

        // A non-null msgId must be a decimal number, since Long.parseLong throws otherwise.
        if (msgId != null) {
            message.setId(Long.parseLong(msgId));
        }

        MonthlyPlanResp mp = new MonthlyPlanResp();
        MonthlyPlanResp.MonthlyPlan monthlyPlan = new MonthlyPlanResp.MonthlyPlan();
        // Only the range's end date is sent as the plan's month.
        monthlyPlan.setMonth(DateTimeUtil.formatGmtDate(getActivity(), timeInfo.getEndDate()));

        String signAgent = signProjectCount.getText().toString().trim();
        if (!StringUtils.isEmpty(signAgent)) {
            // Whole-number fields go through Integer.parseInt and the amounts through
            // Float.parseFloat, which throw NumberFormatException on text they cannot read; an
            // empty field stays unset in the plan.
            monthlyPlan.setSignProjectCount(Integer.parseInt(signAgent));
        }
        String goal = goalAmount.getText().toString().trim();
        if (!StringUtils.isEmpty(goal)) {
            monthlyPlan.setGoalAmount(Float.parseFloat(goal));
        }
        String backPay = backpayAmount.getText().toString().trim();
        if (!StringUtils.isEmpty(backPay)) {
            monthlyPlan.setBackpayAmount(Float.parseFloat(backPay));
        } else {
            // An empty back-pay field takes the goal amount, which is itself unset when the goal
            // field is empty too.
            monthlyPlan.setBackpayAmount(monthlyPlan.goalAmount);
        }
        String addClient = addClientCount.getText().toString().trim();
        if (!StringUtils.isEmpty(addClient)) {
            monthlyPlan.setAddClientCount(Integer.parseInt(addClient));
        }
        String addAgent = addAgentCount.getText().toString().trim();
        if (!StringUtils.isEmpty(addAgent)) {
            monthlyPlan.setAddAgentCount(Integer.parseInt(addAgent));
        }
        String visitClient = visitClientCount.getText().toString().trim();
        if (!StringUtils.isEmpty(visitClient)) {
            monthlyPlan.setVisitClientCount(Integer.parseInt(visitClient));
        }
        String visitAgent = visitAgentCount.getText().toString().trim();
        if (!StringUtils.isEmpty(visitAgent)) {
            monthlyPlan.setVisitAgentCount(Integer.parseInt(visitAgent));
        }
        String depolyCount = deployCount.getText().toString().trim();
        if (!StringUtils.isEmpty(depolyCount)) {
            monthlyPlan.setDeployCount(Integer.parseInt(depolyCount));
        } else {
            // Deploy count is the one numeric field that must be filled; an empty one stops the
            // submit here, after everything above has been parsed.
            showShortToast(getString(R.string.toast_please_input_crm_plan_deploy));
            return;
        }
        // projects are sent with projectId/projectName instead of id/name
        List<ProjectResp.ProjectInfo> sentProjects = Utility.parseJsonList(
                GsonUtil.getGson().toJson(projects), ProjectResp.ProjectInfo.class);
        // Parsing the serialised list yields new objects, so moving name and id into projectName
        // and projectId and clearing name, id and msgId leaves the projects list the picker uses
        // untouched; CrmPlanDetailFragment copies these fields back when it loads a plan.
        for (ProjectResp.ProjectInfo v : sentProjects) {
            v.projectName = v.getName();
            v.setName(null);

            v.msgId = null;
            v.projectId = v.getId();
            v.setId((Long) null);
        }
        monthlyPlan.projects = sentProjects;
        mp.setPlan(monthlyPlan);
        message.setMsgJson(mp.toJson());

        List<Praise> toUsers = new ArrayList<>();

        // The chosen recipient becomes the message's only "to" user.
        Praise praise = new Praise();
        praise.setUserId(relationInfo.getUserIdNumber());
        praise.setType("to");
        praise.setName(relationInfo.getName());
        praise.setAvatar(relationInfo.getAvatarUrl());
        praise.setUserType(relationInfo.getUserType());

        toUsers.add(praise);
        message.setToUsers(toUsers);
        Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());

        initHandler();
        // This progress dialog is dismissed in handleResponse when a 1026 or 1027 response
        // arrives.
        showProgress(R.string.submitting_data, false);
        sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the month picker first; the month row then reopens it after hiding
        // the keyboard.
        datePicker.hide();

        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_plan_month_item) {
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.title_right_img_btn) {
            hideKeyboard();
            datePicker.hide();
            submitPlan();
        } else if (id == R.id.crm_to_item) {
            // The current recipient's id is passed to the member list; the choice comes back as
            // request 0x4001.
            ArrayList<String> fromUserIds = new ArrayList<>();
            if (relationInfo != null) {
                fromUserIds.add(relationInfo.getUserId());
            }
            Intent intent1 = GroupMembers.createIntent(getActivity(),
                    groupId, groupNumber, groupName, false, null, fromUserIds);

            startActivityForResult(intent1, 0x4001);
        } else if (id == R.id.agent) {
            // Opens the project selector with the current selection as JSON; its result returns as
            // request 1 and replaces projects.
            Intent intent = NormalActivity.openClientSelect(getActivity(), null, null,
                    groupNumber,
                    2);
            if (projects != null) {
                intent.putExtra("text", GsonUtil.getGson().toJson(projects));
            }
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are required; these keys feed the member lookups, the message's group and
        // type, and the subtitle.
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        messageType = args.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing the exit dialog here keeps it from outliving the fragment's view.
        if (progressDialog3 != null) {
            if (progressDialog3.isShowing()) {
                progressDialog3.dismiss();
            }
            progressDialog3 = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle();
        UIAction.setSubTitleText(this, groupName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        view.findViewById(R.id.crm_plan_month_item).setOnClickListener(this);
        monthText = (TextView) view.findViewById(R.id.crm_plan_month);
        signProjectCount = (EditText) view.findViewById(R.id.crm_plan_project);
        goalAmount = (EditText) view.findViewById(R.id.crm_plan_goal);
        goalAmount.setHint(String.valueOf(goalHint));
        backpayAmount = (EditText) view.findViewById(R.id.crm_plan_back_pay);
        signAgentEdit = (EditText) view.findViewById(R.id.crm_plan_sign_agent);
        addClientCount = (EditText) view.findViewById(R.id.crm_plan_add_client);
        addAgentCount = (EditText) view.findViewById(R.id.crm_plan_add_agent);
        visitClientCount = (EditText) view.findViewById(R.id.crm_plan_visit_client);
        visitAgentCount = (EditText) view.findViewById(R.id.crm_plan_visit_agent);
        deployCount = (EditText) view.findViewById(R.id.crm_plan_deploy);
        operationalEdit = (EditText) view.findViewById(R.id.crm_plan_operational);

        datePicker = (DayWeekMonthPicker) view.findViewById(R.id.date_picker);
        datePicker.init();
        datePicker.setPickerEventListener(this);
        datePicker.setTypes(new int[]{2});
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        String month = DateTimeUtil.formatDayDate(getActivity(), c.getTime());
        // 当月
        TitledDateRange dateRange = DateTimeUtil.monthRange(getActivity(),
                month, 0, c.get(Calendar.YEAR));
        dateRange.setType(2);
        // The picker starts on the current month, but timeInfo stays null, so a new plan still
        // needs a confirmed pick before it can be sent.
        datePicker.setTimeInfo(dateRange);
        datePicker.hide();
        datePicker.setDate(new Date());

        DetectKeyboardRelativeLayout row = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        row.setCallback(this);
        // Measure-based keyboard detection is switched on before KitKat, without a translucent
        // status bar, or outside the main host.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !AppConfig.translucentStatusBar || !isNotInMainHost()) {
            row.setDetectOnMeasure(true);
        }

        toItemView = view.findViewById(R.id.crm_to_item);
        toText = (TextView) toItemView.findViewById(R.id.rcm_to);
        arrowView = toItemView.findViewById(R.id.arrow);
        // The recipient arrow starts hidden; findGroupRelation reveals it and makes the row
        // clickable for a normal-type member.
        arrowView.setVisibility(View.GONE);

        View agentItem = view.findViewById(R.id.agent);
        agentItem.setOnClickListener(this);
        UIAction.setKeyTextRes(agentItem, R.string.crm_contract_relative_opportunity);
        UIAction.setValueHintRes(agentItem, R.string.hint_should);
        // Value view of the projects row; fillProjectTotals writes the name line here and hasInput
        // reads it.
        projectNamesText = (TextView) agentItem.findViewById(R.id.value);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean confirmExit() {
        // Returning true leaves the exit to the dialog; false lets the back press go ahead at
        // once.
        if (hasInput()) {
            progressDialog3 = UIAction.createExitDialog(getActivity(), this);
            progressDialog3.show();
            return true;
        }
        return false;
    }

    @Override
    public void onCancel2() {
        // Cancelling only hides the picker; timeInfo and the month text keep their last adopted
        // value.
        datePicker.hide();
    }
}
