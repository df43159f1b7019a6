/*
 * Picks group members to receive an encouragement on an existing message. With children, the
 * chosen members and message data are forwarded to another group-relation screen; otherwise the
 * fragment builds a Message with one Praise per member and submits it through
 * MessageManager.updateMessage. A success reply under request id 1027 broadcasts a message-list
 * refresh locally and closes the screen. A local broadcast receiver registered in onStart lets
 * other screens close this one, and it is unregistered in onDestroy.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员 选择多个 对学生发送鼓励
 */
@FragmentName("SlectGroupEvalucateMembers")
public class SelectEncourageMembersFragment extends SelectGroupMembersFragment {

    /**
     * 消息id
     */
    private String msgId;

    /**
     * 文字内容
     */
    private String contentText;

    /**
     * 状态
     */
    private String status;

    /**
     * 是否有下级
     */
    private boolean hasChildren;

    /**
     * Created at most once by registerCloseReceiver, so repeated onStart calls do not register it
     * twice.
     */
    private CloseReceiver closeReceiver2;

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless the fragment is still added to its activity.
            if(isAdded()) {
                String action = intent.getAction();
                if("cn.soldalix.yjl.ly.action.CLOSE_SELECT_MEMBERS_FRAGMENT".equals(action)) {
                    closeSelf();
                }

            }
        }
    }

    private void registerCloseReceiver() {
        if(closeReceiver2 == null) {
            closeReceiver2 = new CloseReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.CLOSE_SELECT_MEMBERS_FRAGMENT");
            // Registered with the application context's LocalBroadcastManager, the same instance
            // used to unregister, so registration and removal match.
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
            lbm.registerReceiver(closeReceiver2, filter);
        }
    }

    private void unregisterCloseReceiver() {
        if(closeReceiver2 != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
            lbm.unregisterReceiver(closeReceiver2);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1027://鼓励
                dismissProgress();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                // A MessageListResp with code 1 is success; otherwise, including a null body, the
                // shared error display is shown and the screen stays open.
                if(messageListResp != null && messageListResp.getCode() == 1) {
                    // 鼓励后发给消息列表 刷新数据
                    Intent intent = new Intent();
                    intent.setAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                    localBroadcastManager.sendBroadcast(intent);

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

    /**
     * 完成选择
     *
     * @param selections 选择的值
     */
    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> selections, boolean user) {
        // A null or empty selection only shows a tip; nothing is sent or opened.
        if (selections == null || selections.isEmpty()) {
            showLongToastRes(R.string.please_select_encourage_person_tip);
            return;
        }

        // hasChildren comes from the arguments; when true the selection is passed on with the
        // message id, text and status instead of being submitted here.
        if(hasChildren) {
            startActivity(NormalActivity.buildGroupRelationIntent(getActivity(), groupNumber, groupName, groupId,
                    messageType, selections, msgId, contentText, status));
        } else {
            appendSelectedGroups(selections);
        }

    }

    protected void appendSelectedGroups(List<GroupRelationInfo> selections) {
        // 消息实体
        Message m = new Message();
        Utility.fillMessageSender(m);
        m.setType(messageType);
        m.setGroupId(groupId);
        m.setContent(contentText);
        // msgId must be a decimal long string: Long.valueOf throws NumberFormatException on null
        // or non-numeric text.
        m.setId(Long.valueOf(msgId));
        m.setStatus(status);
        List<Praise> praises = new ArrayList<Praise>();
        List<String> notify = new ArrayList<String>();
        if (null != selections && !selections.isEmpty()) {
            for (GroupRelationInfo groupRelationInfo : selections) {
                // Each selected member becomes a Praise with its id, name, status "1" and, when
                // present, user type; its user id goes into the notify list at the same position.
                Praise praise = new Praise();
                praise.setRefId(groupRelationInfo.getId());
                praise.setName(groupRelationInfo.getName());

                praise.setStatus("1");
                if (!cn.soldalix.groups.utils.StringUtils.isEmpty(groupRelationInfo.getUserType())) {
                    praise.setUserType(groupRelationInfo.getUserType());
                }

                praises.add(praise);
                notify.add(groupRelationInfo.getUserId());
            }
        }
        m.setToUsers(praises);
        m.setNotify(notify);
        // A fresh UUID is set as refId for each submission; progress is shown before the update is
        // sent, and handleResponse dismisses it on reply 1027.
        m.setRefId(MessageManager.newUuid());
        showProgress(getString(R.string.submitting_data), false);
        MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(m, getUserId2(), 3, new WeakRefResponseListener(this), ProviderUris.MessageCollect.collectSUri);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the message fields stay null and hasChildren stays
        // false.
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            contentText = args.getString("content_text");
            status = args.getString("status");
            hasChildren = args.getBoolean("hasChildren");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy pairs with registration in onStart, so the receiver stays
        // active while the fragment is stopped.
        unregisterCloseReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerCloseReceiver();
    }
}
