/*
 * Posts a reply under an existing relay message by reusing the base publish screen. createIntent
 * stores the parent message id and the group extras, and onCreate reads that id back from the
 * fragment arguments. buildMessage stamps the id on the built message as its parent id. A
 * successful send opens the relay detail screen for the parent message.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.BasePublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("CommitRelayFragment")
public class CommitRelayFragment extends BasePublishMessageFragment {
    private String parentId;
    public static Intent createIntent(Context context,ParameterEntity parameter) {
        Intent i = NormalActivity.createFragmentIntent(context, CommitRelayFragment.class);
        i.putExtra("parent_id", parameter.messageId);
        NormalActivity.putGroupExtras(i, parameter.groupId, parameter.groupNumber, parameter.groupName, parameter.groupType);
        return i;
    }

    @Override
    protected Message buildMessage(boolean errorMsg) {
        Message m = super.buildMessage(errorMsg);
        if (m != null) {
            // parentId must hold a numeric string here; Long.valueOf throws NumberFormatException
            // on null or non-digit text.
            m.setParentId(Long.valueOf(parentId));
        }
        return m;

    }

    @Override
    protected void addRecommendCheck(View view) {

    }

    @Override
    protected void onSendSuccess(Message message) {
        // Opens the parent relay's detail, not the reply's, built from the fragment's group fields
        // plus parentId.
        startActivity(RelayDetailFragment.createIntent(getActivity(), ParameterEntity.ofWithMessageId(groupId, groupNumber, groupType, groupName, parentId).build()));
    }

    @Override
    protected int getTitleRes() {
        return R.string.new_relay;
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    @Override
    protected int getPublishLayoutRes() {
        return R.layout.publish_clock_record_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This key must match the "parent_id" extra written by createIntent.
        parentId = getArguments().getString("parent_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The reused clock-record layout carries a clock_date row, which is hidden here.
        view.findViewById(R.id.clock_date).setVisibility(View.GONE);
    }


    @Override
    protected String getMessageType() {
        // Reply type code; RelayDetailFragment sets the same "125701" as the message type it
        // loads.
        return "125701";
    }
}
