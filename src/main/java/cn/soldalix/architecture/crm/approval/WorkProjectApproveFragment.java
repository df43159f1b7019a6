/*
 * Edits the default approvers of one work category. It receives the group identity, the category
 * id and the current approvers as JSON, and lists the approvers in a SelectManagerView. Adding
 * opens GroupMembers with the present approvers excluded, under request 16386; the picked members
 * are then sent as metadata records with status "1". Tapping a listed approver sends that record
 * with status "d". The adding flag, set before each request, tells onResponse for reply 9739
 * whether to add the returned records to the view or remove the first returned user.
 */
package cn.soldalix.architecture.crm.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaDataResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作项目正在处理的审批人列表
 */
@FragmentName("WorkProjectApproveFragment")
public class WorkProjectApproveFragment extends TitleBarFragment implements SelectManagerView.ManagerEventListener{
    public String groupId;
    public String groupNumber;
    public String groupName;
    /**
     * Written into each record's obj, linking the approver to this work category.
     */
    private String categoryId;
    private SelectManagerView managerView;
    /**
     * Parsed from the "json_string" argument; it falls back to an empty list, so onViewCreated can
     * always copy it.
     */
    private List<ApprovalMetaData> approvers;
    private ApprovalManager approvalManager;
    // true while adding approvers, false while removing one
    private boolean adding=true;

    /**
     * Approvers are stored as JSON only when non-null. Otherwise onCreate starts from an empty
     * list.
     */
    public static final Intent createIntent(Context context, String groupNumber, String groupName, String groupId, List<ApprovalMetaData> data,String category) {
        Intent intent = createActivityIntent(context, WorkProjectApproveFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("category_id",category);
        if (data!=null){
            intent.putExtra("json_string",GsonUtil.getGson().toJson(data));
        }
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.work_project_approve_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler and the manager are set up here, so requests can only be sent after the
        // activity is created.
        initHandler();
        approvalManager = new ApprovalManager(getAppContext());
    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 9739://工作类型审批人设置
                // Progress is hidden on every 9739 reply, whether it succeeds or fails.
                hideProgress();
                ApprovalResp response1 = (ApprovalResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    showLongToastRes(R.string.success);
                    List<ApprovalMetaData> sch = response1.getMetaDatas();
                    if (Utility.isNotEmpty(sch)) {
                        // The returned records are added as manager items in adding mode, which
                        // shows that ApprovalMetaData is a ManagerItem.
                        if (adding) {
                            List<SelectManagerView.ManagerItem> list = new ArrayList<>();
                            list.addAll(sch);
                            managerView.addMembers(list);
                        } else {
                            // Removal uses the user id of the first returned record. If reading it
                            // throws, the id stays null and the view is left unchanged.
                            Long id = null;
                            try {
                                id = sch.get(0).getUserId();
                            } catch (Exception e) {
                            }
                            if (id != null) {
                                managerView.removeMember(id);
                            }
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.onResponse(response);
        }
    }

    @Override
    public void onAddRequested(SelectManagerView view, int what) {
        // Every shown approver's id goes into the excluded list so it cannot be picked again. For
        // example, ids 5 and 9 give ["5", "9"].
        ArrayList<String> notSelectUserIds = new ArrayList<String>();
        List<SelectManagerView.ManagerItem> data = managerView.getDatas();
        if (Utility.isNotEmpty(data)) {
            for (SelectManagerView.ManagerItem manageIem : data) {
                notSelectUserIds.add(String.valueOf(manageIem.getId()));
            }
        }
        Intent intent = GroupMembers.createIntent(getActivity(), this.groupId, this.groupNumber, this.groupName, true, null, notSelectUserIds);
        // Select type 1 is used, and the select-all control is hidden.
        GroupMembers.putSelectType(intent, 1);
        GroupMembers.putShowSelectAll(intent, false);
        startActivityForResult(intent, 16386);
    }

    @Override
    public void onItemSelected(SelectManagerView view, SelectManagerView.ManagerItem person) {
        // adding is cleared before the request, so the reply removes a member instead of adding
        // one.
        adding = false;
        showProgress(R.string.submitting_data);
        // The tapped item itself is marked "d" and sent alone as a one-record request.
        ApprovalMetaData metaData = (ApprovalMetaData) person;
        ((BaseData) metaData).setStatus("d");
        MetaDataResp req = new MetaDataResp();
        req.metaDatas = new ArrayList<>(1);
        req.metaDatas.add(metaData);
        approvalManager.editWorkOrderAudit(req, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 16386:
                //选择的审批人或修改
                    String text = data.getStringExtra("text");
                    // A TypeToken is needed so Gson builds an ArrayList of GroupRelationInfo.
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                    }.getType();
                    ArrayList<GroupRelationInfo> sch = null;
                    try {
                        // A parse failure leaves sch null, so nothing is submitted.
                        sch = GsonUtil.getGson().fromJson(text, type);
                    } catch (Exception e) {
                    }
                    if (Utility.isNotEmpty(sch)) {
                        // adding is set before the request so buildMetaData writes status "1" and
                        // the reply adds the members.
                        adding = true;
                        submitApprovers(sch);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One record is built per picked member, and all of them go in a single edit request.
     */
    private void submitApprovers(ArrayList<GroupRelationInfo> sch) {
        showProgress(R.string.submitting_data);
        MetaDataResp req = new MetaDataResp();
        req.metaDatas = new ArrayList<>();
        for (GroupRelationInfo metaData : sch) {
            ApprovalMetaData approvalMetaData = buildMetaData(metaData);
            req.metaDatas.add(approvalMetaData);
        }
        approvalManager.editWorkOrderAudit(req, new WeakRefResponseListener(this));
    }
    public  ApprovalMetaData buildMetaData(GroupRelationInfo relationInfo){
        // The result depends on the adding field: true gives key "1" and status "1", false gives
        // status "d" with no key. The user id is parsed with Long.valueOf, so a non-numeric id
        // throws NumberFormatException.
        ApprovalMetaData metaData=new ApprovalMetaData();
        metaData.setExtension(groupNumber);
        metaData.setMetaType("m_group_audit_default_type");
        metaData.setUserId(Long.valueOf(relationInfo.getUserId()));
        metaData.setObj(categoryId);
        if (adding){
            metaData.setKey("1");
            ((BaseData) metaData).setStatus("1");
        }else {
            ((BaseData) metaData).setStatus("d");
        }
        return metaData;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.groupNumber = bundle.getString("group_number");
        this.groupId = bundle.getString("group_id");
        this.groupName = bundle.getString("group_name");
        String s = bundle.getString("json_string");
        categoryId = bundle.getString("category_id");
        // A blank or missing approver JSON gives an empty list.
        if (StringUtils.isNotBlank(s)) {
            approvers = Utility.parseJsonList(s, ApprovalMetaData.class);
        } else {
            approvers = new ArrayList<ApprovalMetaData>();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        managerView = (SelectManagerView) findContentView(R.id.select_manager);
        managerView.setEventListener(this);
        // The view's own title is hidden; the fragment title and a section label are set instead.
        managerView.setTitleVisibility(false);
        // Approvers are copied into a ManagerItem list because setTitleAndData takes that element
        // type.
        List<SelectManagerView.ManagerItem> list = new ArrayList<>();
        list.addAll(approvers);
        UIAction.setFragmentTitleRes(this, R.string.work_approval_title);
        managerView.setTitleAndData(getString(R.string.default_handle_person),list);
    }
}
