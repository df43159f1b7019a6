/*
 * Shows an existing CRM project in the form inherited from PublishProjectFragment, either
 * read-only or editable depending on the fragment arguments. onCreate reads the can_modify,
 * can_edit and check flags. onViewCreated uses them to set the title and edit button, and to lock
 * the rows when editing is off. Once the activity exists, the project detail is requested by
 * msgId. The response with request id 3857 fills the form and the superclass fields through
 * startUpload, and every other response goes to the superclass. Clicks open the client group, the
 * modification record, the visit list or the edit screen, and the detail is reloaded when that
 * screen returns with request code 1.
 */
package cn.soldalix.architecture.crm.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.util.List;

/**
 * 修改项目
 */
@FragmentName("ModifyProjectFragment")
public class ModifyProjectFragment extends PublishProjectFragment {

    /**
     * Last project taken from a detail response. It stays null until the first one arrives, and
     * until then the record and visit rows do nothing when clicked.
     */
    private ProjectResp.ProjectInfo latestDetail;

    // 是否能够修改
    private boolean canModify = false;

    // 是否可以编辑
    private boolean canEdit = false;

    /**
     * Read from the "check" argument. When true, it hides the right image button in the title.
     */
    private boolean checkMode;

    /**
     * Sender id from the arguments. It is passed on to the edit screen and to the visit search
     * options.
     */
    private String fromUserId;

    /**
     * Created only in startUpload, and only when the project has at least one modification.
     */
    private TextView modifyCountView;

    /**
     * Count label of the visit row. It is set up in onViewCreated, so it exists before any
     * response reaches startUpload.
     */
    private TextView visitCountView;

    private View visitView;

    /**
     * Copies one project into the form widgets and into the superclass state (parentId, principal,
     * date, powerId, stateId, needBids, clientInfo, agent, moneyInfo, deliveryDate). The
     * superclass reads that state when the form is used again.
     */
    private void startUpload(ProjectResp.ProjectInfo detail) {
        parentId = detail.getId();
        // 客户名称
        clientValue.setText(StringUtils.nullToEmpty(detail.getClientName()));
        //带看经纪人
        agentText.setText(StringUtils.nullToEmpty(detail.agentName));
        // 项目名称
        nameInput.setText(StringUtils.nullToEmpty(detail.getName()));
        moneyText.setText(StringUtils.nullToEmpty(detail.getExpectTotalAmount()));

        // The principal is replaced only when a user name is present, but the label is always
        // rewritten, so it shows empty when there is no name.
        if(!TextUtils.isEmpty(detail.userName)){
        GroupRelationInfo info = new GroupRelationInfo();
        info.setUserId(detail.userId);
        info.setName(detail.userName);
        principal = info;
        }
        principalText.setText(StringUtils.nullToEmpty(detail.userName));

        // 预计签约日期
        String signDateStr = detail.getExpectSignDate();
        if (!StringUtils.isEmpty(signDateStr)) {
            // If the GMT string cannot be parsed, date is null and the raw string is shown
            // unchanged.
            date = DateTimeUtil.parseGmtTime(getActivity(), signDateStr);
            if (date != null) {
                signDateStr = DateTimeUtil.formatDayDate(getActivity(), date);
            }
        }
        dateText.setText(StringUtils.nullToEmpty(signDateStr));

        powerText.setText(StringUtils.nullToEmpty(detail.powerDesc));
        powerId = detail.getPower();
        powerDesc = detail.powerDesc;

        // 项目进度
        stateText.setText(StringUtils.nullToEmpty(detail.progressDesc));
        stateId = detail.progress;
        stateName = detail.progressDesc;

        // 备注
        String remark = detail.getRemark();
        if (!StringUtils.isEmpty(remark)) {
            getContentEditText().setText(remark);
            // Puts the cursor after the last character of the remark.
            getContentEditText().setSelection(remark.length());
        } else {
            getContentEditText().setText("");
        }

        needBids = detail.isNeedBid;
        // Only the value 1 shows "yes". Any other value, such as 0 or 2, shows "no".
        if (1 == detail.isNeedBid) {
            bidsText.setText(getString(R.string.yes));
        } else {
            bidsText.setText(getString(R.string.no));
        }

        if (!StringUtils.isEmpty(detail.getClientName())) {
            // Holds only a name and an id. openClientGroup later uses this id as the group id to
            // open.
            clientInfo = new CrmClientInfoResp.ClientInfo();
            clientInfo.setName(detail.getClientName());
            clientInfo.setId(detail.getClientId());
        }

        // agent is set only when an agent name exists. The client row click in onClick needs a
        // non-null agent.
        if (!StringUtils.isEmpty(detail.agentName)){
            agent = new SchoolListResp.SchoolItem();
            agent.name = detail.agentName;
            agent.id = detail.agentId;

        }

        // The record row is shown only for a positive count. If the view is gone, the method
        // returns here and skips the visit count, the contract info and the delivery date.
        if(detail.modifyCount>0){
            View view = getView();
            if (view == null) {
                return;
            }

            ViewUtil.show(view.findViewById(R.id.crm_modify_record));
            modifyCountView = UIAction.initOptionalItem(view, R.id.crm_modify_record, R.string.crm_modify_record, this, false);
           modifyCountView.setText(String.valueOf(detail.modifyCount));
        }

        // Unlike the record row, the visit row is also shown when the count is 0.
        if(detail.visitNum>=0){
            visitView.setVisibility(View.VISIBLE);
            visitCountView.setText(String.valueOf(detail.visitNum));
        }

        // 合同信息
        moneyInfo = new ContractDetail();
        moneyInfo.setProducts(detail.getProducts());
        if (StringUtils.isNotBlank(detail.getExpectTotalAmount())){
            try {
                // For example, "12.5" becomes 12.5. A non-numeric amount throws, is caught, and
                // leaves the total unset.
                moneyInfo.setTotalAmount(Double.valueOf(detail.getExpectTotalAmount()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (StringUtils.isNotBlank(detail.deliveryDate)) {
            deliveryDate =DateTimeUtil.parseGmtTime(getActivity(), detail.deliveryDate);
            planText.setText(DateTimeUtil.formatDayDate(getActivity(), deliveryDate));
        }
    }

    /**
     * Removes the row's click listener and hides its arrow, so the row can no longer open a
     * picker.
     */
    private void hideArrow(View view){
        view.setOnClickListener(null);
        view.findViewById(R.id.arrow).setVisibility(View.GONE);
    }

    private void showProjectOptions() {
        // The dialog is built once and reused on later clicks. Item -1 (cancel) matches no case in
        // the listener.
        if (pickerDialog == null) {
            pickerDialog = new OptionsDialog(getActivity());
            pickerDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    switch (item.getId()){
                        case 1:
                            // Request code 306 falls to the default branch of onActivityResult and
                            // is handled by the superclass.
                            startActivityForResult(NormalActivity.createMessageIntent(getActivity(), getGroupId(), getGroupNumber()), 306);
                            break;
                        case 2:
                            openClientGroup();
                            break;
                    }
                }
            });
            pickerDialog.addResItem(2, R.string.crm_project_watch);
            pickerDialog.addResItem(1, R.string.edit);
            pickerDialog.addResItem(-1, R.string.cancel);
        }
        pickerDialog.show();
    }

    private void openClientGroup() {
        if (clientInfo != null) {
            // A null client id becomes "", and nothing is opened.
            String groupId = clientInfo.getId() == null ? "" : String.valueOf(clientInfo.getId());
            if (!StringUtils.isEmpty(groupId)) {
                // When the group is already stored locally, it opens at once. Otherwise the client
                // info is fetched with a progress dialog, and that response is passed to the
                // superclass.
                ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri, groupId, getUserId2());
                if (groupInfo2 != null) {
                    startActivity(NormalActivity.createGroupIntent(getActivity(), groupId, groupInfo2.getNumber(), groupInfo2.getName(), groupNumber));
                } else {
                    showProgress(R.string.loading_data, false);
                    initHandler();
                    CRMManager manager = new CRMManager(getActivity().getApplication());
                    manager.getClientInfo(groupId, getUserId2(), 0L, new WeakRefResponseListener(this));
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Ignores responses that arrive after the fragment is detached, so the UI is not touched.
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            case 3857:{
                dismissProgress();
                ProjectResp resp = (ProjectResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<ProjectResp.ProjectInfo> ProjectInfos = resp.getProjects();
                    if (Utility.isNotEmpty(ProjectInfos)) {
                        // Only the first project in the list is used.
                        latestDetail = ProjectInfos.get(0);
                        startUpload(latestDetail );
                    }
                }
                // Returning here keeps the superclass from handling 3857 a second time.
                return;
        }
        }

        super.handleResponse(response);
    }

    protected boolean isEditable() {
        // Both this fragment's can_edit flag and the superclass's isEditingExisting must be true.
        return canEdit && isEditingExisting();
    }

    /** After the edit screen returns, the project's detail is loaded again. */
    private void handleEditResult() {
        // Uses the same request as onActivityCreated, so the form is refilled with the saved
        // project.
        if (!StringUtils.isEmpty(msgId)) {
            initHandler();
            showProgress(R.string.loading_data, true);
            CRMManager manager = new CRMManager(getActivity());
            manager.getCrmProjectDetailByMsgId(getUserId2(), msgId, "project_detail", true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a msgId no request is made, and the form stays empty.
        if (!StringUtils.isEmpty(msgId)) {
            initHandler();
            showProgress(R.string.loading_data, true);
            CRMManager manager = new CRMManager(getActivity());
            manager.getCrmProjectDetailByMsgId(getUserId2(), msgId, "project_detail", true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The reload runs whatever resultCode the edit screen returns.
                handleEditResult();
                break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crm_client_item) {
            // Acts only once a detail with an agent is loaded. Editors get the options dialog, and
            // others go straight to the client group.
            if (!StringUtils.isEmpty(msgId) && agent != null) {
                if(canEdit) {
                    showProjectOptions();
                }else {
                    openClientGroup();
                }
            }
        }
        else if (id == R.id.title_right_btn) {
            // Opens this project again with editing on and modifying off. Request code 1 makes its
            // return reload the detail.
            Intent intent = NormalActivity.createCrmIntent(getActivity(), groupName, groupNumber, msgId, fromUserId, groupType);
            intent.putExtra("can_modify",false);
            intent.putExtra("can_edit",true);
            startActivityForResult(intent, 1);
        }
        else if (id == R.id.crm_modify_record) {
            if (latestDetail == null) {
                return;
            }
            //修改记录 查看一条记录
            startActivity(NormalActivity.openGrade(getActivity(), "108501" , latestDetail.getId()));
        } else if (id == R.id.crm_modify_visit) {
            if (latestDetail == null) {
                return;
            }
            //讨论列表
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId,groupNumber,groupType,groupName,fromUserId);
            options.setType(23);
            options.setTitle(getString(R.string.crm_project_visit_record));
            options.setParentId(String.valueOf(latestDetail.getId()));
            options.setMsgId("108501");
            Intent intent = SearchMessage.createIntentNoFlags(getActivity(), options);
            intent.putExtra("from_where",String.valueOf(3));
            startActivity(intent);
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null. A missing flag counts as false.
        canModify = getArguments().getBoolean("can_modify", false);
        canEdit = getArguments().getBoolean("can_edit",false);
        checkMode = getArguments().getBoolean("check", false);
        fromUserId = getArguments().getString("messaeg_from_user_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right image button is visible only when neither can_modify nor check is set.
        ViewUtil.setVisibleState(view.findViewById(R.id.title_right_img_btn), !(canModify || checkMode));
        // Only with can_modify does the title become the detail title and the right button become
        // the edit button. That button's click is handled in onClick.
        if (canModify) {
            UIAction.setFragmentTitleRes(this, R.string.crm_project_detail_title);
            UIAction.setRightButton(view, R.string.edit_update, this);
        }

        // Looked up here because startUpload makes this row visible after the detail loads.
        visitView = view.findViewById(R.id.crm_modify_visit);
        //讨论区域
        visitCountView = UIAction.initOptionalItem(view, R.id.crm_modify_visit, R.string.crm_project_visit_record , this, false);

        // Read-only mode: the name field and the text field are disabled, each picker row loses
        // its click and arrow, and the image grid and footer are hidden.
        if(!canEdit){
            nameInput.setEnabled(false);
            hideArrow(view.findViewById(R.id.crm_project_principle));
            hideArrow(view.findViewById(R.id.crm_agent_item));
            hideArrow(view.findViewById(R.id.crm_project_money_item));
            hideArrow(view.findViewById(R.id.crm_project_date_item));
            hideArrow(view.findViewById(R.id.crm_project_power_item));
            hideArrow(view.findViewById(R.id.crm_project_bids_item));
            hideArrow(view.findViewById(R.id.crm_project_state_item));
            hideArrow(view.findViewById(R.id.crm_project_plan_item));
            view.findViewById(cn.soldalix.ui.R.id.text).setEnabled(false);
            ViewUtil.hide(view.findViewById(R.id.image_grid));
            ViewUtil.hide(view.findViewById(R.id.footer));
        }
    }
}
