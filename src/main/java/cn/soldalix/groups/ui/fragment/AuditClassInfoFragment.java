/*
 * Shows a class application and lets the reviewer pass or ignore it. The inherited join action
 * opens an options menu, and the chosen item sends an approval request through GroupManager. The
 * request carries the selected group's id, the parent group number taken from the arguments, and
 * an identify value that depends on the item. On a success code (1) the fragment sends a local
 * broadcast and finishes with a result; on failure it shows the response error. The group picked
 * in showAuditMenu is kept in a field and read later by submitAudit.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.province.BaseSchoolFragment2;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 对班级申请进行审核
 */
@FragmentName("AuditClassInfoFragment")
public class AuditClassInfoFragment extends BaseSchoolFragment2 implements  OptionsDialog.OnItemSelectListener{

    /**
     * Created on first use and reused, then cleared and dropped in onDestroyView.
     */
    private OptionsDialog auditMenu;
    /**
     * Holds the group last passed to showAuditMenu, which is the group submitAudit acts on.
     */
    private GroupInfo groupInfo;
    /**
     * Taken from the "parent_group_number" argument and parsed as a long when an audit is
     * submitted.
     */
    private String parentGroupNumber;


    /**
     * Does nothing when no group has been chosen or the parent number is empty. A non-numeric
     * parent number makes parseLong throw NumberFormatException.
     */
    private void submitAudit(String identify){
        if(groupInfo != null && !StringUtils.isEmpty(parentGroupNumber)){
            // Builds a new GroupInfo instead of changing the chosen one. Its groupIdAlt is copied
            // from the chosen group's id.
            GroupInfo info = new GroupInfo();
            info.setGroupIdAlt(groupInfo.getGroupId());
            info.setParentId(Long.parseLong(parentGroupNumber));
            info.setIdentify(identify);
            // The approval call takes a GroupResp, so the single entry is wrapped in a one-element
            // list.
            List<GroupInfo> list = new ArrayList<>();
            list.add(info);
            GroupResp resp = new GroupResp();
            resp.setGroups(list);
            initHandler();
            showProgress(R.string.submitting_data,false);
            new GroupManager(getActivity()).approveGroupAndClass(resp
                    ,new WeakRefResponseListener(this));
        }
    }

    /**
     * Records the target group even when the menu is already open, so a second call while it is
     * showing changes which group gets audited but does not rebuild the menu.
     */
    private void showAuditMenu(GroupInfo info){
        this.groupInfo = info;
        if(auditMenu == null || !auditMenu.isShowing()){
            if(auditMenu  == null){
                auditMenu = new OptionsDialog(getActivity());
                auditMenu.setItemListener(this);
            }
            // Recycles the items and adds them again on every show, with ids 0 and 1 that
            // onItemSelected maps to identify values.
            auditMenu.recycleItems();
            auditMenu.addResItem(0, R.string.audit_pass);
            auditMenu.addResItem(1, R.string.audit_ignore);
            auditMenu.show();
        }
    }

    /**
     * Changes the inherited join action into opening the audit menu; getJoinTextRes supplies the
     * button label.
     */
    @Override
    protected void startJoin(GroupInfo groupInfo) {
        showAuditMenu(groupInfo);
    }

    @Override
    protected void handleResponse(Response response) {
        // Ignores replies that arrive after the fragment is detached, because getActivity() would
        // then be null for the broadcast and error dialog below.
        if(!isAdded()){
            return;
        }
        switch (response.getRequestInfo().getRequestId()){
            // Both request ids share the same success and error handling.
            case 290:
            case 331:

                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if(resp != null && resp.getCode() == 1){
                    Intent intent = new Intent();
                    // The local broadcast reaches only receivers in this app process. After it is
                    // sent, the fragment finishes with an empty result intent.
                    intent.setAction("cn.soldalix.yjl.ly.action.AUDIT_SUCCESS");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    setResultAndFinish(new Intent());
                } else{
                    UIAction.showResponseError(this,getActivity(),response,0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getJoinTextRes() {
        return R.string.audit_text;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentGroupNumber = getArguments().getString("parent_group_number");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.audit_class_info;
    }

    @Override
    public void onDestroyView() {
        // Clearing and dropping the dialog means a later view builds a new one for the current
        // activity.
        super.onDestroyView();
        if(auditMenu != null){
            auditMenu.clear();
            auditMenu = null;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Ignores selections from any other dialog. Item 0 (audit_pass) submits "2", item 1
        // (audit_ignore) submits "3", and other ids do nothing.
        if(dialog == auditMenu){
            switch (item.getId()){
                case 0:
                    submitAudit("2");
                    break;
                case 1:
                    submitAudit("3");
                    break;
            }
        }
    }
}
