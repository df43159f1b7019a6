/*
 * Builds the form for publishing a document that needs approval, with a title, document number,
 * category, approvers and an optional viewer list. Once the activity is created it requests the
 * document categories, and handleResponse stores them for the category picker. Picking a category
 * records its id and, if the category carries users, makes them the approvers. The approver and
 * viewer rows open selection screens whose JSON results replace those lists, and the approver row
 * needs a category first. buildMessage checks the fields in a fixed order and turns each approver
 * into a "to" recipient on the outgoing message.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.transport.data.ApprovalList;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment.OnResultListener;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布公文
 */
@FragmentName(value = "PublishDocumentFragment")
public class PublishDocumentFragment extends PublishMessageFragment {

    private TextView approvalPersonView;
    private TextView ableToViewView;
    private TextView approvalTypeView;
    private EditText titleEdit;
    private EditText numberEdit;

    /**
     * Created on first use in showCategoryPicker; when the view is destroyed it is cleared but the
     * reference is kept.
     */
    private OptionsDialog categoryDialog;

    /**
     * Built on the first approver-row click from groupId, groupType and groupNumber, then reused.
     */
    private ParameterEntity parameter;

    /**
     * Replaced either by the chosen category's users or by the approver screen's result; each
     * entry becomes one recipient in buildMessage.
     */
    private List<GroupRelationInfo> approvers;
    /**
     * Viewers picked on the viewer row; they are serialised into the message JSON only when the
     * list is non-empty.
     */
    private List<GroupRelationInfo> ableToViewList;
    /**
     * Filled from the categories response; while it is empty, clicks on the category row do
     * nothing.
     */
    private List<ApprovalList.ApprovalItem> categories;
    private ApprovalList.ApprovalItem selectedCategory;

    /**
     * Null until a category is picked, then set on the message as its category id.
     */
    private Long categoryId;

    /**
     * The dialog is built once from categories
     * and then reused, so categories that arrive later are not added.
     */
    private void showCategoryPicker() {
        if (categoryDialog == null) {
            categoryDialog = new OptionsDialog(getActivity());

            int i = 0;
            // Items are numbered by their position in categories and carry the ApprovalItem itself
            // as data, which the listener casts back.
            for (ApprovalList.ApprovalItem item : categories) {
                categoryDialog.addItemWithData(i, item.name, item);
                i++;
            }
            categoryDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    approvalTypeView.setText(item.getText());
                    selectedCategory = (ApprovalList.ApprovalItem)item.getData();
                    categoryId=selectedCategory.id;
                    List<GroupRelationInfo> users1 = selectedCategory.users;
                    // A category with no users leaves the current approvers and their summary as
                    // they were.
                    if(Utility.isNotEmpty(users1)){
                        approvers = users1;
                        Utility.showRelationSummary(getActivity(), approvalPersonView, approvers, R.string.group_info_count_fmt);
                    }
                }
            });
        }
        categoryDialog.show();
    }

    @Override
    protected Message buildMessage(boolean draft) {
        // Checks run in the order title, category, number, approvers. The first failure shows its
        // toast and returns null before the base message is built. The category is checked through
        // the text shown in approvalTypeView, not through categoryId.
        String title = UIAction.getTrimmedTextOrNull(titleEdit);
        if (StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.input_title_hint);
            return null;
        }
        String type = UIAction.getTrimmedTextOrNull(approvalTypeView);
        if (StringUtils.isEmpty(type)) {
            showLongToastRes(R.string.please_select_categoy);
            return null;
        }
        String number = UIAction.getTrimmedTextOrNull(numberEdit);
        if (StringUtils.isEmpty(number)) {
            showShortToast(getFormattedString(R.string.please_input_fmt, R.string.document_number));
            return null;
        }
        if(Utility.isEmpty(approvers)){
            showLongToastRes(R.string.crm_exchange_hint_selcet_audit);
            return null;
        }

        Message message = super.buildMessage(draft);
        if (message == null) {
            return null;
        }
        message.setExtensionType(number);
        message.setTitle(title);
        message.setMsgType("1");
        message.setCategoryId(categoryId);



        // Written only when a viewer list has been selected, so the selected viewers are
        // serialised here.
        if (Utility.isNotEmpty(ableToViewList)) {
            message.setMsgJson(GsonUtil.getGson().toJson(ableToViewList));
        }



        // Each approver becomes a Praise of type "to" and status "1" whose sort is its approval
        // order; for example, approvers at orders 1 and 2 get sort 1 and 2. Long.parseLong throws
        // NumberFormatException if a user id is not numeric text.
        List<Praise> praises = new ArrayList<>();
        Praise praise;
        for (GroupRelationInfo i : approvers) {
            praise = new Praise();
            praise.setName(i.getName());
            praise.setType("to");
            praise.setAvatar(i.getAvatarUrl());
            praise.setStatus("1");
            praise.setUserId(Long.parseLong(i.getUserId()));
            praise.setUserType(i.getUserType());
            praise.sort = i.approveOrder;
            praises.add(praise);
        }
        message.setToUsers(praises);

        return message;
    }

    @Override
    protected int getTitleRes() {
        return R.string.document_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.document_hint;
    }

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected boolean isSendVisualRange() {
        return false;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            case 9734:{
                ApprovalList list = (ApprovalList) response.getData();
                // A null payload leaves categories as it was, so if nothing was loaded the
                // category row still does nothing.
                if (list != null) {
                    categories = list.items;
                }
            }
            break;
            default:{
                super.handleResponse(response);
            }
            break;
        }
    }

    @Override
    protected boolean hasContent() {
        // The title is checked untrimmed but the number is trimmed, so a title of only spaces
        // counts as content while a number of only spaces does not.
        return super.hasContent()
                || !StringUtils.isEmpty(titleEdit.getText().toString())
                || !StringUtils.isEmpty(UIAction.getTrimmedTextOrNull(numberEdit))
                || !StringUtils.isEmpty(approvalPersonView.getText().toString())
                || !StringUtils.isEmpty(ableToViewView.getText().toString())
                || !StringUtils.isEmpty(approvalTypeView.getText().toString());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.document_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApprovalManager manager = new ApprovalManager(getActivity().getApplicationContext());
        String json = Utility.getSchoolGroupId(getActivity(), getUserId2(), groupNumber);
        // initHandler runs before the category request goes out, and this fragment is passed as
        // the response listener.
        initHandler();
        manager.getDocumentType(getUserId2(), json, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approval_type_view://审批类型
                // Before categories arrive, a click here is ignored without any feedback.
                if (!Utility.isEmpty(categories)) {
                    showCategoryPicker();
                }
                break;
            case R.id.approval_person_view://审批人
                // Without a category the approver screen is not opened, and only a toast is shown.
                if (selectedCategory == null) {
                    showShortToast(getString(R.string.please_select_categoy));
                    return;
                }
                if (parameter == null) {
                    parameter = ParameterEntity.builder().
                            setGroupId(groupId).setGroupType(groupType).setGroupNumber(groupNumber).build();
                }
                // Opens SelectDocumentApprovalPerFragment with request code 1, passing the current
                // approvers as JSON, or null when none are set.
                startActivityWithCallback(AbsSelectApprovalPerFragment.createIntent(getActivity(), parameter,
                        approvers != null ? GsonUtil.getGson().toJson(approvers) : null, SelectDocumentApprovalPerFragment.class), 1, new OnResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // An empty result only clears the summary text and leaves approvers
                        // unchanged. A JSON that parses to nothing leaves an empty list, which
                        // buildMessage rejects.
                        String json = data.getStringExtra("text");
                        if (StringUtils.isEmpty(json)) {
                            approvalPersonView.setText("");
                        } else {
                            approvers = Utility.parseJsonList(json, GroupRelationInfo.class);
                            if (Utility.isEmpty(approvers)) {
                                approvalPersonView.setText("");
                            }else{
                                Utility.showRelationSummary(getActivity(), approvalPersonView, approvers, R.string.group_info_count_fmt);
                            }
                        }
                    }
                });
                break;
            case R.id.approval_able_view_item: {
                // The current viewers are passed as an ArrayList only when there are some, and the
                // allowEmpty extra is set to true; request code 2 tells this result apart from the
                // approver result.
                boolean countFullable = Utility.isNotEmpty(ableToViewList);
                Intent captain = IntentFactory.selectMembers(getActivity(), groupId, groupNumber, groupType,
                        true, false, 6, (countFullable ? Utility.toArrayList(ableToViewList) : null), null);
                captain.putExtra("allowEmpty", true);
                startActivityWithCallback(captain, 2, new OnResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // As with approvers, an empty JSON only clears the summary text, while a
                        // parsed empty list makes buildMessage skip the viewer JSON.
                        String json = data.getStringExtra("text");
                        if (StringUtils.isEmpty(json)) {
                            ableToViewView.setText("");
                        } else {
                            ableToViewList = Utility.parseJsonList(json, GroupRelationInfo.class);
                            if (Utility.isEmpty(ableToViewList)) {
                                ableToViewView.setText("");
                            }else{
                                Utility.showRelationSummary(getActivity(), ableToViewView, ableToViewList, R.string.group_info_count_fmt);
                            }
                        }
                    }
                });
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is cleared but the reference is kept, so showCategoryPicker reuses this
        // instance after the view is recreated instead of building a new one.
        if (categoryDialog != null) {
            categoryDialog.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inherited visual range row is hidden, and isSendVisualRange also returns false.
        visualRangeView.setVisibility(View.GONE);
        titleEdit = (EditText) UIAction.initOptionalItemNoListener(view, R.id.document_titie, R.string.questionnaire_title, false);
        numberEdit = (EditText) UIAction.initOptionalItemNoListener(view, R.id.document_number, R.string.document_number, false);
        // The three selectable rows get this fragment as their click listener, which routes their
        // clicks to onClick; the two text fields get no listener.
        approvalTypeView = UIAction.initOptionalItem(view, R.id.approval_type_view, R.string.create_course_sort, this, false);
        approvalPersonView = UIAction.initOptionalItem(view, R.id.approval_person_view, R.string.crm_audit, this, false);
        ableToViewView = UIAction.initOptionalItem(view, R.id.approval_able_view_item, R.string.able_to_view, this, true);
    }
}
