/*
 * Builds the form for creating or editing a research work order that is posted as a group message.
 * workAction 1 creates a new order. workAction 2 edits the message named by msg_id, which is found
 * locally or fetched, parsed into workInfo and shown in the rows. Each row opens a picker, either
 * another activity or the inline date picker, and each result is written both to the row text and
 * to workInfo. On submit, buildMessage checks the required fields and serializes workInfo into the
 * message JSON. sendMessageRequest then publishes or updates depending on workAction.
 */
package cn.soldalix.groups.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.WorkOrder;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.fragment.SelectCategoryFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 调研
 */
@FragmentName("PublishResearchWorkFragment")
public class PublishResearchWorkFragment extends BasePublishFragment implements PickerBase.PickerEventListener {
    /**
     * The value TextViews of the form rows, as returned by bindItem. They only display values; the
     * data that is sent lives in workInfo.
     */
    private TextView planTimeText;

    private TextView endTimeText;

    private TextView progressText;

    private TextView priorityText;

    private TextView productText;

    private TextView deviceText;

    private TextView customerText;

    private TextView executorText;

    /**
     * Set by the date picker when pickerTarget is 1 and stored as the chosen date without
     * adjustment.
     */
    private Date planTime;

    /**
     * Starts as the current time in initViews, which is also the picker's starting date. A
     * confirmed choice replaces it with the end of the chosen day.
     */
    private Date endTime;

    // 0: 预计完成时间, 1: 计划时间
    public int pickerTarget = 0;
    /**
     * Id of the message being edited. A blank value means there is nothing to load, as in create
     * mode.
     */
    private String msgId;

    private String detailContent;//单条消息详情

    /**
     * 创建工单信息
     */
    private WorkOrder workInfo = new WorkOrder();
    /**
     * 工单操作类型
     */
    private int workAction = 1;

    /** The category type of this screen's category and priority pickers: its message type. */
    private String categoryType;

    /**
     * The device categories last returned by the picker. They are passed back as preselected ids
     * the next time it opens.
     */
    private ArrayList<CategoryResp.Category> selectedCategories;

    /**
     * One picker serves both the expected-completion and plan-time rows. pickerTarget decides
     * which one onConfirm fills.
     */
    private DatePicker datePicker;

    private void pickCategories() {
        // Stays null rather than becoming an empty list when nothing was chosen before. Ids are
        // converted to strings for the intent, and the result comes back under request code 16388.
        ArrayList<String> selectedCategoryIds = null;
        if (selectedCategories != null && !selectedCategories.isEmpty()) {
            selectedCategoryIds = new ArrayList<>();
            for (CategoryResp.Category c : selectedCategories) {
                selectedCategoryIds.add(String.valueOf(c.getId()));
            }
        }
        Intent intent = NormalActivity.buildMessageTypeSelectIntent(getActivity(), selectedCategoryIds, categoryType, getGroupId(), getGroupNumber(), getGroupName());
        startActivityForResult(intent, 16388);
    }

    private void selectCustomer() {
        // The chosen customer comes back under request code 16389 as JSON in the "text" extra.
        Intent intent1 = NormalActivity.createSchoolIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName());
        startActivityForResult(intent1, 16389);
    }


    /**
     * Sets the row label and a hint that marks the row optional or required, and sends the row's
     * clicks to onClick. The optional flag changes only the hint, not any validation. Returns the
     * row's inner value TextView.
     */
    private TextView bindItem(View parent, int id, int nameId, boolean isOptional) {
        View view = parent.findViewById(id);
        UIAction.setKeyTextRes(view, nameId);
        if (isOptional) {
            UIAction.setValueHintRes(view, R.string.hint_optional);
        } else {
            UIAction.setValueHintRes(view, R.string.hint_should);
        }
        view.setOnClickListener(this);
        return (TextView) view.findViewById(R.id.value);
    }

    private void applyDetail(ContentQueries.BaseRecord record) {
        // 文本
        detailContent = record.getContent();
        String msgjson = record.getMJson();
        // An empty JSON keeps the current, empty WorkOrder. The form is filled only in edit mode.
        if (!StringUtils.isEmpty(msgjson)) {
            workInfo = WorkOrder.parse(msgjson);
        }

        if (workAction == 2) {
            fillEditedWork();
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * 选取工单执行员
     */
    private void pickExecutors() {
        // Current executor ids are stored comma-joined and split here to preselect them; for
        // example "12,34" becomes ["12", "34"]. The result comes back under request code 16390.
        String id = workInfo.getResponsibleUserId();
        ArrayList<String> selectedIds = null;
        if (!StringUtils.isEmpty(id)) {
            String[] ids = id.split(",");
            selectedIds = new ArrayList<>(Arrays.asList(ids));
        }

        Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, selectedIds, null);
        GroupMembers.putSelectType(intent, 1);
        GroupMembers.putShowSelectAll(intent, false);
        startActivityForResult(intent, 16390);
    }


    @Override
    protected int getTitleRes() {
        // Edit mode uses the "alter" title, and every other workAction uses the publish title.
        return workAction == 2 ? R.string.publish_alter_research_title : R.string.publish_research_title;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.work_content_empty_toast;
    }

    @Override
    protected int getHintRes() {
        return R.string.work_content_hint;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_research_work;
    }

    private void initViews(View view) {
        priorityText = bindItem(view, R.id.work_priority_item, R.string.research_priority, false);
        endTimeText = bindItem(view, R.id.end_time_item, R.string.expected_completion, false);
        productText = bindItem(view, R.id.app_item, R.string.crm_contract_product_section, false);
        deviceText = bindItem(view, R.id.device_item, R.string.terminal, false);
        customerText = bindItem(view, R.id.customer_item, R.string.crm_contract_client, true);
        executorText = bindItem(view, R.id.execute_person_item, R.string.crm_project_principle, false);
        planTimeText = bindItem(view, R.id.plan_time, R.string.plan_time, false);
        progressText = bindItem(view, R.id.progress, R.string.process, false);

        // Edit mode shows the executor, plan-time and progress rows, and locks the
        // expected-completion row by disabling it and hiding its arrow. Create mode hides those
        // three rows, so buildMessage checks them only when editing.
        if (workAction == 2) {
            view.findViewById(R.id.execute_person_item).setVisibility(View.VISIBLE);
            view.findViewById(R.id.plan_time).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            view.findViewById(R.id.end_time_item).setEnabled(false);
            view.findViewById(R.id.end_time_item).findViewById(R.id.arrow).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.execute_person_item).setVisibility(View.GONE);
            view.findViewById(R.id.plan_time).setVisibility(View.GONE);
            view.findViewById(R.id.progress).setVisibility(View.GONE);
        }

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        endTime = new Date();
        datePicker.setDate(endTime);

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void handleMembersResult(Intent data) {
        // A missing "text" extra or bad JSON is logged and leaves the previous executors in place,
        // as does an empty list.
        String text = data.getStringExtra("text");

        ArrayList<GroupRelationInfo> list = null;
        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        try {
            list = (ArrayList<GroupRelationInfo>) GsonUtil.getGson().fromJson(text, type);
        } catch (Exception e) {
            FileLogger.logError("PublishResearchWorkFragment", " fromJson error", e);
        }

        if (list != null && !list.isEmpty()) {
            executorText.setText(getString(R.string.publish_notice_members_fmt, list.size()));
            // Joins the user ids with commas and drops the trailing comma; for example, users 5
            // and 9 give "5,9," and then "5,9". The row shows only the count, here 2.
            StringBuilder stringBuilder = new StringBuilder();
            for (GroupRelationInfo info : list) {
                stringBuilder.append(info.getUserId()).append(",");
            }
            if (stringBuilder.length() > 1) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            workInfo.setResponsibleUserId(stringBuilder.toString());
        }
    }

    /**
     * Dates are stored as GMT strings, so they are parsed and then shown as day dates. The
     * executor row shows how many comma-separated ids there are; for example, "3,8,11" shows 3.
     */
    private void fillEditedWork() {
        if (workAction == 2) {
            priorityText.setText(StringUtils.nullToEmpty(workInfo.getPriorityName()));
            if (StringUtils.isNotBlank(workInfo.getExpirationTime())) {
                Date date = DateTimeUtil.parseGmtTime(getActivity(), workInfo.getExpirationTime());
                String dateString = DateTimeUtil.formatDayDate(getActivity(), date);
                endTimeText.setText(dateString);
            }

            if (StringUtils.isNotBlank(workInfo.commitTime)) {
                Date date = DateTimeUtil.parseGmtTime(getActivity(), workInfo.commitTime);
                String dateString = DateTimeUtil.formatDayDate(getActivity(), date);
                planTimeText.setText(dateString);
            }
            if (StringUtils.isNotBlank(workInfo.progressDesc)) {
                progressText.setText(workInfo.progressDesc);
            }
            productText.setText(StringUtils.nullToEmpty(workInfo.getAppCategoryName()));
            deviceText.setText(StringUtils.nullToEmpty(workInfo.getClientTypeName()));
            customerText.setText(StringUtils.nullToEmpty(workInfo.getClientName()));
            workInfo.getStatus();
            String executorId = workInfo.getResponsibleUserId();
            if (StringUtils.isNotBlank(executorId)) {
                String[] ids = executorId.split(",");
                executorText.setText(getString(R.string.publish_notice_members_fmt, ids.length));
            }

            // 重置content text
            textEditor.setText(StringUtils.nullToEmpty(detailContent));
        }

    }

    /**
     * The result is handled under request code 16386.
     */
    private void showPriorityPicker() {
        // The priority list is chosen by categoryType, which is this screen's message type. The
        // result comes back under request code 16386.
        Intent intent = NormalActivity.buildTextIntent(getActivity(), categoryType, getGroupId(), getGroupNumber(), getGroupName());
        startActivityForResult(intent, 16386);
    }

    /**
     * Opens the product/app category picker. The result is handled under request code 16387.
     */
    private void showAppCategoryPicker() {
        Intent intent = NormalActivity.buildAppCategoryIntent(getActivity(), 1, null, getGroupId(), getGroupNumber(), getGroupName());
        startActivityForResult(intent, 16387);
    }

    @Override
    protected void submitMessage() {
        // buildMessage(true) returns null after showing a toast when a required field is missing,
        // and then nothing is sent.
        Message message = buildMessage(true);
        if (message != null) {
            hideKeyboard();
            message.setGroupId(getGroupNumber());
            Utility.fillMessageSender(message);
            fillSignature(message);
            if (workAction == 2) {
                // Edit mode marks the message type "update", which sendMessageRequest pairs with
                // the update call.
                message.setMsgType("update");
            }
            List<Media> medias = message.getMedias();
            if (hasChapterInfo()) {
                showProgress(R.string.submitting_data, false);
                initHandler();
                // pendingMessage is what sendMessageRequest sends. When media are attached,
                // uploadAndSend runs first, starting from media index 0.
                if (medias != null && !medias.isEmpty()) {
                    pendingMessage = message;
                    pendingIndex = 0;
                    uploadAndSend();
                } else {
                    pendingMessage = message;
                    sendMessageRequest();
                }
            }
        }
    }


    @Override
    protected Message buildMessage(boolean validate) {
        Message message = null;
        // Required fields are checked in this order: priority, expected completion, then product.
        // Only the first missing one is reported, and the method returns null.
        if (workInfo.getPriorityId() == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.research_priority));
        } else if (StringUtils.isEmpty(workInfo.getExpirationTime())) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.expected_completion));
        } else if (workInfo.getAppCategoryId() == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_product_section));
        } else {
            // Edit mode also requires progress, plan time and executors. A true result from
            // validateInput stops the build with null.
            if (workAction == 2) {
                if (validateInput(workInfo.progress, 1, R.string.process)) return null;
                if (validateInput(workInfo.commitTime, 1, R.string.plan_time)) return null;
                if (validateInput(workInfo.getResponsibleUserId(), 1, R.string.crm_project_principle))
                    return null;
            }

            message = super.buildMessage(validate);
            if (message == null) {
                return null;
            } else {
                message.setType(getMessageType());
                message.setGroupId(getGroupNumber());
                Utility.fillMessageSender(message);
                Utility.fillMessageMember(getActivity(), message, getGroupNumber(), getCurrentUserId());
                message.setStatus("1");
                // Each build gets a new reference id from MessageManager.newUuid().
                message.setRefId(MessageManager.newUuid());
                // When editing, the message id comes from msgId parsed as a long. Names, status,
                // ids, content and the client name are nulled on workInfo so the update JSON
                // carries none of them. These fields stay null on workInfo after the build.
                if (workAction == 2) {
                    if (!StringUtils.isEmpty(msgId)) {
                        message.setId(Long.parseLong(msgId));
                    }
                    workInfo.setAppCategoryName((String) null);
                    workInfo.setId(null);
                    workInfo.setStatus(null);
                    workInfo.setFromUserId(null);
                    workInfo.setClientTypeName(null);
                    workInfo.setContent(null);
                    workInfo.setGroupId(null);
                    workInfo.setPriorityName((String) null);
                    workInfo.setClientName(null);
                    message.setFromUserName((String) null);
                }
                message.setMsgJson(workInfo.toJson());
                return message;
            }
        }
        return null;
    }

    @Override
    public void onConfirm() {
        // A null date from the picker does nothing and leaves it open.
        Date date = datePicker.getDate();
        if (date != null) {

            // Expected completion is moved to the end of the chosen day and accepted only if that
            // is not before now. For example, today is accepted and yesterday is rejected with a
            // toast. The early return keeps the picker open after a rejection.
            if (pickerTarget == 0) {

                Date endTime1 = DateTimeUtil.endOfDay(date);
                Date date1 = new Date();
                if (!endTime1.before(date1)) {
                    endTime = endTime1;
                    endTimeText.setText(DateTimeUtil.formatDayDate(getActivity(), endTime));
                    workInfo.setExpirationTime(DateTimeUtil.formatGmtDate(getActivity(), endTime));
                } else {
                    showLongToastRes(R.string.publish_task_start_before_now_toast);
                    return;
                }
            } else {
                // Plan time is accepted without a range check and stored as the picked date
                // itself.
                planTime = date;
                planTimeText.setText(DateTimeUtil.formatDayDate(getActivity(), planTime));
                workInfo.commitTime = DateTimeUtil.formatGmtDate(getActivity(), planTime);
            }
            datePicker.hideDeferred();

        }
    }


    @Override
    public void onPageChanged(int newState) {
        // On a page change the picker is hidden at once, while cancel hides it deferred.
        super.onPageChanged(newState);
        // 隐藏选择器
        if (datePicker != null) {
            datePicker.hideNow();
        }
    }

    @Override
    public void onCancel2() {
        // 隐藏选择器
        if (datePicker != null) {
            datePicker.hideDeferred();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here. workAction defaults to 1, which means create, and msgId
        // then stays null.
        Bundle args = getArguments();
        if (args != null) {
            workAction = args.getInt("workAction", 1);
            msgId = args.getString("msg_id");
        }
        categoryType = getMessageType();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 本地获取消息详情
        if (!StringUtils.isNotBlank(msgId)) {
            return;
        }

        // Looks in the group's message store first and then in the collected messages. If neither
        // has the record, it is fetched with a blocking progress dialog, and handleResponse
        // re-reads the message store under request id 1034.
        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupType), msgId, getCurrentUserId());
        if (record == null) {
            record = ContentQueries.BaseRecord.findEntity(getActivity(), ProviderUris.MessageCollect.collectSUri, msgId, getCurrentUserId());
        }
        if (record == null) {
            showProgress(R.string.loading_data, true);
            initHandler();
            MessageManager.getInstance(getContext()).queryMessageById(msgId, groupType, getCurrentUserId(), this);
            return;
        }
        applyDetail(record);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            // Non-OK results go to the base class. An OK result with no Intent is ignored.
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (data == null) {
                return;
            }

            switch (requestCode) {
                case 16386:
                    // The priority id is set only when one is returned, but the row text is always
                    // replaced, becoming empty when the name is null.
                    String name = data.getStringExtra("category_name");
                    String id = data.getStringExtra("category_id");
                    if (!StringUtils.isEmpty(id)) {
                        workInfo.setPriorityId(Long.valueOf(id));
                    }
                    priorityText.setText(StringUtils.nullToEmpty(name));
                    break;
                case 16387:
                    String jsonStr = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(jsonStr)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(jsonStr);
                        if (category != null) {
                            // The product id is taken from the parent category and the app type
                            // from the child's value, both only when a parent id is present. The
                            // row shows the parent and child names joined, as in "Parent-Child".
                            String parentId = category.getParentId();
                            String cateId = category.getValue();
                            if (!StringUtils.isEmpty(parentId)) {
                                workInfo.setAppCategoryId(Long.valueOf(parentId));
                                workInfo.setAppType(cateId);
                            }
                            String parentName = category.getParentName();
                            String cateName = category.getName();
                            productText.setText(parentName + "-" + cateName);
                        }
                    }


                    break;
                case 16388:
                    String text = data.getStringExtra("text");
                    // An empty result clears the selection, the client type and the row.
                    if (StringUtils.isEmpty(text)) {
                        selectedCategories = null;
                        workInfo.setClientType((String) null);
                        deviceText.setText("");
                    } else {
                        ArrayList<CategoryResp.Category> list = null;
                        Type type = new TypeToken<ArrayList<CategoryResp.Category>>() {
                        }.getType();
                        try {
                            list = (ArrayList<CategoryResp.Category>) GsonUtil.getGson().fromJson(text, type);
                        } catch (Exception e) {
                            FileLogger.logError("PublishResearchWorkFragment", " fromJson error", e);
                        }

                        if (list != null && !list.isEmpty()) {
                            selectedCategories = list;
                            StringBuilder strBuilder = new StringBuilder();
                            StringBuilder ids = new StringBuilder();
                            // Categories without a name are skipped. Names are joined with "、" and
                            // ids with ",", each losing its trailing separator; for example, ids 3
                            // and 7 named X and Y give "X、Y" and "3,7".
                            for (CategoryResp.Category c : selectedCategories) {
                                if (!StringUtils.isEmpty(c.getName())) {
                                    strBuilder.append(c.getName()).append("、");
                                    ids.append(c.getId()).append(",");
                                }
                            }
                            if (strBuilder.length() > 1) {
                                strBuilder.deleteCharAt(strBuilder.length() - 1);
                            }
                            if (ids.length() > 1) {
                                ids.deleteCharAt(ids.length() - 1);
                            }
                            workInfo.setClientType(ids.toString());
                            deviceText.setText(strBuilder.toString());

                        } else {
                            // A parse failure or empty list clears only the row text.
                            // selectedCategories and the client type keep their earlier values.
                            deviceText.setText("");
                        }

                    }

                    break;


                case 16389:
                    String customerMsg = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(customerMsg)) {
                        // Stores the client id on workInfo and shows the name. An unreadable
                        // result leaves both unchanged.
                        CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.fromJson5(customerMsg);
                        if (clientInfo != null) {
                            Long id1 = clientInfo.getId();
                            String name1 = clientInfo.getName();
                            workInfo.setClientId(id1);
                            customerText.setText(StringUtils.nullToEmpty(name1));
                        }

                    }
                    break;
                case 16390:
                    handleMembersResult(data);
                    break;

                case 16391:
                    // Strips the workload unit text and parses the rest as a number; for example,
                    // "2.5" followed by the unit becomes 2.5.
                    String timeStr = data.getStringExtra("workload");
                    timeStr = timeStr.replace(getString(R.string.workload_date_unit), "");
                    workInfo.setWorkload(Double.valueOf(timeStr));
                    break;
                case 16392://项目进度
                    String body = data.getStringExtra("json_string");
                    if (StringUtils.isNotBlank(body)) {
                        UserSettings.setStartUpEveryDaySport(getActivity(), getCurrentUserId());
                        // Only the first parsed category is used. Its value becomes the progress
                        // code and its name both the row text and progressDesc.
                        List<CategoryResp.Category> categories = Utility.parseJsonList(body, CategoryResp.Category.class);
                        if (Utility.isNotEmpty((Collection) categories)) {
                            CategoryResp.Category category = categories.get(0);
                            progressText.setText(StringUtils.nullToEmpty(category.getName()));
                            workInfo.progress = category.getValue();
                            workInfo.progressDesc = StringUtils.nullToEmpty(category.getName());
                        }
                    }

                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.work_priority_item) {
            showPriorityPicker();

        } else if (id == R.id.end_time_item) {
            // pickerTarget is set before showing the shared picker, so onConfirm writes to the
            // right field.
            pickerTarget = 0;
            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.app_item) {
            showAppCategoryPicker();

        } else if (id == R.id.device_item) {
            pickCategories();

        } else if (id == R.id.customer_item) {
            selectCustomer();

        } else if (id == R.id.execute_person_item) {
            pickExecutors();

        } else if (id == R.id.plan_time) {
            pickerTarget = 1;

            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }

        } else if (id == R.id.progress) {

            // The progress choice comes back as JSON in "json_string" under request code 16392.
            Intent intent = SelectCategoryFragment.createCategorySelectIntent(getActivity(), "226", 0, getString(R.string.process), null);
            startActivityForResult(intent, 16392);
        } else {
            // Any other row id falls through to the base class handling.
            super.onClick(v);
        }

    }

    @Override
    protected void sendMessageRequest() {
        // workAction 1 publishes a new message, and every other value updates the existing one.
        if (workAction == 1) {
            MessageManager.getInstance(getActivity()).publishMessage(pendingMessage, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            MessageManager.getInstance(getActivity()).updateGroupMessage(pendingMessage, getCurrentUserId(), new WeakRefResponseListener(this));
        }

    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1034:
                    // Closes the progress dialog opened by the fetch in onActivityCreated. The
                    // detail is re-read from the local message store, and if it is still absent
                    // the form stays unfilled.
                    dismissProgress();
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupType), msgId, getCurrentUserId());
                        if (record != null) {
                            applyDetail(record);
                        }
                    }

                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

}
