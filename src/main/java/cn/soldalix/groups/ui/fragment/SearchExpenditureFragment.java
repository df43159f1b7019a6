/*
 * Shows a search result list of expenditure messages for one group, user and date range, with a
 * summary header above it and an approval flow in the title bar. onActivityCreated sends the
 * summary query every time and the approval-rights query when type is 1. handleResponse binds the
 * summary from one reply and, from the other, sets the right-hand button and auditType. The audit
 * dialog then sends a message update whose status follows auditType, while single cards are
 * approved or rejected through updateStatus. A local broadcast on the refresh action reaches
 * handleMessage, which loads the messages again.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ExpenditureManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.ExpenditureSummaryView;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索的界面，显示搜索结果
 */
@FragmentName("SearchExpenditureFragment")
public class SearchExpenditureFragment extends SearchMessageFragment implements Handler.Callback, ApprovalView.ReviseCallback {

    protected Button footerButton;
    /**
     * From the "is_new" argument; passed to the summary view when it is bound.
     */
    private boolean isNew = false;
    protected String contactId;
    /**
     * From the "type" argument. A value of 1 turns on the approval-rights query and hides the
     * footer on other users' records.
     */
    public int type;
    /**
     * From "msg_id". When it is non-empty, a successful update also broadcasts "refresh_list".
     */
    private String msgId;

    private UIAction.CommonReceiver refreshReceiver;

    private ExpenditureSummaryView summaryView;
    private CustomDialog auditDialog;
    /**
     * Becomes "3" or "4" when the approval-rights reply sets the button, and stays null until
     * then. It picks the dialog text and the status that initFooterPanel sends.
     */
    private String auditType;
    private ExpenditureManager expenditureRequest;

    protected boolean initReceivers() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_expenditure_message;
    }

    /**
     * Registers refreshReceiver for the refresh action with the local broadcast manager. The
     * receiver is built once, with a Handler whose callback is this fragment and the value 1,
     * which matches the what value handleMessage acts on. onDestroy unregisters it.
     */
    private void inflateRecycleView() {
        if (refreshReceiver == null) {
            refreshReceiver = new UIAction.CommonReceiver(this, new Handler(SearchExpenditureFragment.this), 1, "cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    private void showAuditDialog() {
        // Built once and reused; onDestroyView dismisses and nulls it, so a new view gets a new
        // dialog.
        if (auditDialog == null) {
            auditDialog = UIAction.createDialog((Context) getActivity());
        }
        if ("3".equals(auditType)) {
            auditDialog.setMessage(getString(R.string.publish_expenditure_audit));
        } else if ("4".equals(auditType)) {
            auditDialog.setMessage(getString(R.string.publish_expenditure_approve));
        }
        auditDialog.setMessageGravity(17);
        auditDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        auditDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 更新消息
                        initFooterPanel();
                    }
                });
        auditDialog.show();
    }

    /**
     * Sends one message update for the whole search range: group, dates and sender come from
     * searchOptions, and the type is "1111". auditType "3" sends status "4" and auditType "4"
     * sends status "8". For example, an approval-rights reply of type "8" sets auditType "4", so
     * confirming sends status "8". With neither value the status is left unset.
     * searchOptions.getUserId must be decimal digits for Long.parseLong.
     */
    private void initFooterPanel() {
        // 更新消息
        Message message = new Message();
        message.setGroupId(searchOptions.getGroupId());
        message.setStartDate(searchOptions.getStartDate());
        message.setEndDate(searchOptions.getEndDate());
        message.setSenderUserId(Long.parseLong(searchOptions.getUserId()));
        message.setType("1111");
        if ("3".equals(auditType)) {
            message.setStatus("4");
        } else if ("4".equals(auditType)) {
            message.setStatus("8");
        }
        showProgress(R.string.submitting_data, true);
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(message, getUserId2(), getLoaderId(),
                new WeakRefResponseListener(this), getContentUri());
    }

    @Override
    protected void setupShareEntry(View view) {
        super.setupShareEntry(view);
        // The empty-list text is built from the search title.
        String emptyString = getString(R.string.empty_list_fmt, searchOptions.getTitle());
        UIAction.setEmptyText(view, emptyString);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.footer_btn) {
            // The footer opens the publisher for a new "1111" message in this group and time, with
            // request code 1.
            Intent intent = PublishMessage.buildIntentWithType(getActivity(), schoolId,
                    groupId, classId, groupType, "1111");
            intent.putExtra("time", searchOptions.getTime());
            startActivityForResult(intent, 1);

        } else if (id == R.id.title_right_img_btn ) {
            closeSelf();
        } else if (id == R.id.title_right_btn) {
            // The right text button is only set up by the approval-rights reply, so this dialog
            // can only open after that reply.
            showAuditDialog();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Opens the amount editor for one card. It reads the Message2 in the ApprovalView's tag,
     * parses its JSON into a DataRecord and passes on the message id and applied amount. A missing
     * tag or unparsable JSON does nothing.
     */
    @Override
    public void onReviseClick(View view, ApprovalView v) {
        Message2 item = (Message2) v.getTag();
        if (item != null) {
            DataRecord dataRecord = DataRecord.parse(item.getMsgJson());
            if (dataRecord != null) {
                String id = item.getMsgId();
                Double money = dataRecord.getApplyAmount();
                startActivity(NormalActivity.openMoney(getActivity(), id, money));
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 8961: {
                    PoolList resp = (PoolList) response.getData();
                    // Code 1 binds the summary with the search time and isNew; any other reply
                    // shows the error and hides the summary header.
                    if (resp != null && resp.getCode() == 1) {
                        summaryView.bindSummary(resp, searchOptions.getTime(), isNew);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        summaryView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 8962: {
                    PoolList resp = (PoolList) response.getData();
                    // Type "4" shows the wait-for-approval button, puts the adapter in auditing
                    // mode and sets auditType "3". Type "8" shows the approve button and sets
                    // auditType "4" without auditing mode. Any non-empty type, even an unmatched
                    // one, hides the right image button and attaches this fragment as the approval
                    // listener. An empty type changes nothing.
                    if (resp != null && resp.getCode() == 1) {
                        // 根据服务端返回结果，显示审核文案和初始化页面
                        String type = resp.getType();
                        if (!StringUtils.isEmpty(type)) {
                            if ("4".equals(type)) {
                                UIAction.setRightButton(getView(), R.string.search_expendi_wait_approval, this);
                                adapter.setAuditing(true);
                                auditType = "3";
                            } else if ("8".equals(type)) {
                                UIAction.setRightButton(getView(), R.string.search_expendi_approve, this);
                                auditType = "4";
                            }
                            ViewUtil.hide(rightImageButton);
                            adapter.setApprovalListener(this);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        // summaryView is set only in showNotifyDialog, so that must have run
                        // before either reply arrives.
                        summaryView.setVisibility(View.GONE);
                    }
                    break;
                }
                // Dismisses the progress opened by initFooterPanel. On success the screen closes,
                // first broadcasting "refresh_list" when a msg_id was given; on failure the error
                // shows and the screen stays.
                case 1027:
                    dismissProgress();
                    MessageListResp rp = (MessageListResp) response.getData();
                    if (rp != null && rp.getCode() == 1) {
                        if (!StringUtils.isEmpty(msgId)) {
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("refresh_list"));
                        }
                        closeSelf();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    protected void onRequestSucceeded(Response response) {
        if (isAdded()) {
            MessageListResp resp = (MessageListResp) response.getData();
            // A code-1 reply only runs initHandler again and is not passed on; every other reply
            // goes to the parent's handling.
            if (resp != null && resp.getCode() == 1) {
                if (searchOptions != null) {
                    searchOptions.getTime();
                    initHandler();
                }
            } else {
                super.onRequestSucceeded(response);
            }
        }
    }

    @Override
    protected void showNotifyDialog() {
        // Adds the summary layout as a non-selectable list header and keeps its summary view for
        // the response handlers.
        final View header = LayoutInflater.from(getActivity()).inflate(R.layout.expenditure_summary_view, getListView(), false);
        summaryView = (ExpenditureSummaryView) header.findViewById(R.id.summary);
        getListView().addHeaderView(header, getListView(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, since each read below calls a method on them.
        Bundle args = getArguments();
        isNew = args.getBoolean("is_new", false);
        contactId = args.getString("contact_id");
        type = args.getInt("type", 0);
        msgId = args.getString("msg_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.setExpenditureMode(true);
        initHandler();
        inflateRecycleView();

        // Parameters shared by both queries: userId is the user whose records are searched, and
        // fromUserId is the signed-in user.
        Map<String, String> map = new HashMap<String, String>();
        map.put("startDate", searchOptions.getStartDate());
        map.put("endDate", searchOptions.getEndDate());
        map.put("groupId", searchOptions.getGroupId());
        map.put("userId", searchOptions.getUserId());
        map.put("fromUserId", getUserId2());
        // The approval-rights query goes out only for type 1; the summary query goes out every
        // time.
        if (type == 1) {
            addNotifyEntryHeader().queryApprovalAuth(map, new WeakRefResponseListener(this));
        }
        addNotifyEntryHeader().queryExpenditureSummary(map, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in inflateRecycleView.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (summaryView != null) {
            summaryView.dismissScoreDialog();
        }

        // A dialog still showing is dismissed along with the view, and the field is cleared so
        // that showAuditDialog builds a new one.
        if (auditDialog != null) {
            if (auditDialog.isShowing()) {
                auditDialog.dismiss();
            }
            auditDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View header = view.findViewById(R.id.search_layout);
        header.setVisibility(View.GONE);
        footerButton = (Button) view.findViewById(R.id.footer_btn);
        footerButton.setOnClickListener(this);

        // With type 1, only the user whose records these are keeps the footer button;
        // searchOptions.getUserId must not be null here.
        if (type == 1 && !searchOptions.getUserId().equals(getUserId2())) {
            footerButton.setVisibility(View.GONE);
        }
    }

    /**
     * The approval callbacks map onto card statuses. Approve and mediation-agree send "8", reject
     * and mediation-reject send "5", complete sends "4", and assign sends its target type as the
     * status. onSelectNextUsers and onDetailAction do nothing.
     */
    @Override
    public void onApprove(String approvalId, String typeCode) {
        updateStatus(approvalId, "8", typeCode);
    }

    @Override
    public void onReject(String approvalId, String typeCode) {
        updateStatus(approvalId, "5", typeCode);
    }

    @Override
    public void onSelectNextUsers(String approvalId, String typeCode, ArrayList<String> userIds) {
    }

    @Override
    public void onMediationReject(String approvalId, String typeCode, Message2.Approval approverStep) {
        updateStatus(approvalId, "5", typeCode);
    }

    @Override
    public void onMediationAgree(String approvalId, String typeCode, Message2.Approval approverStep) {
        updateStatus(approvalId, "8", typeCode);
    }

    @Override
    public void onComplete(String approvalId, String typeCode, Message2 approvalBean) {
        updateStatus(approvalId, "4", typeCode);
    }

    @Override
    public void onAssign(String approvalId, String typeCode, String fromType, String toType) {
        updateStatus(approvalId, toType, typeCode);
    }

    @Override
    public void onDetailAction(String approvalId, String typeCode, Object detail) {
    }

    /**
     * Updates the status of one card for groupNumber and the current user, with the reply coming
     * back through handleResponse. The msgId parameter hides the field of the same name, which
     * this call leaves unchanged.
     */
    private void updateStatus(String msgId, String status, String type) {
        MessageManager.getInstance(getActivity()).updateCardStatus(groupNumber, msgId, getUserId(), status, type, 0,
                new WeakRefResponseListener(this), getContentUri());
    }

    @Override
    protected String[] getExcludedTypes() {
        // Message type codes left out of this list.
        return new String[]{"1035", "1023", "1024", "1025", "1026", "1027", "1041", "8000", "1091", "1108", "1109"};
    }

    /**
     * what 1 comes from refreshReceiver's Handler and reloads through loadOlderMessages2. Other
     * values, or a detached fragment, return false.
     */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                case 1:
                    loadOlderMessages2();
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the ExpenditureManager, made from the application context on the first call and
     * reused for both queries.
     */
    protected ExpenditureManager addNotifyEntryHeader() {
        if (expenditureRequest == null) {
            expenditureRequest = new ExpenditureManager(getActivity().getApplicationContext());
        }
        return expenditureRequest;
    }

}
