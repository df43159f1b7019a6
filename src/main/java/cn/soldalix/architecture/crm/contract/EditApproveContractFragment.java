/*
 * Edits the remark of an existing approval contract message and sends it back as an update.
 * onActivityCreated starts loadEditMessage. onMessageBuilt receives a loaded message, keeps it and
 * shows the remark parsed from its JSON. buildMessage then reuses that stored message's id and
 * status, so it depends on onMessageBuilt having run first. A successful send returns an empty
 * result Intent and closes the screen.
 */
package cn.soldalix.architecture.crm.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("EditApproveContractFragment")
public class EditApproveContractFragment extends BasePublishAndEditMessageFragment {
    private Message message;
    private ContractDetail approveContract;
    /**
     * The group extras are always set. message_id is added only when msgId is not blank, so a
     * blank id leaves that extra out entirely.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId,
                                      String groupName, String groupType, String msgId) {
        Intent intent = NormalActivity.createFragmentIntent(context, EditApproveContractFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        if (StringUtils.isNotBlank(msgId)) {
            intent.putExtra("message_id", msgId);
        }
        return intent;
    }

    @Override
    protected Message buildMessage(boolean isDraft) {
        Message msg =super.buildMessage(isDraft);
        // Identity and status come from the message stored by onMessageBuilt, so this throws if
        // none was stored. msgJson and toUsers are cleared on the outgoing message.
        msg.setId(message.getId());
        msg.setStatus(message.getStatus());
        msg.setMsgJson(null);
        msg.setToUsers(null);

        return msg;
    }


    @Override
    protected void onSendSuccess(Message msg) {
        setResultAndFinish(new Intent());
    }

    @Override
    protected void onMessageBuilt(@NonNull Message message) {
        this.message = message;
        String msgJson = message.getMsgJson();
        // Blank JSON leaves the editor text unchanged, and a null remark is shown as empty text.
        if(StringUtils.isNotBlank(msgJson)){
            approveContract = ContractDetail.parse(msgJson);
            String remark = approveContract.remark;
            textEditor.setText(StringUtils.nullToEmpty(remark));

        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.edit_contract_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.crm_client_info_v1p1_remark;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadEditMessage();
    }

}
