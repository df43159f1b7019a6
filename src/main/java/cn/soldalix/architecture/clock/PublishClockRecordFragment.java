/*
 * Publishes a clock-in reply of type "125501" under a parent attendance message. createIntent
 * passes the parent message id and the group extras, onCreate reads the id back, and buildMessage
 * sets it as the message's parent id. After sending, the fragment finishes with an empty result
 * intent, which ClockDetailFragment handles under request code 20000.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;

/**
 * 打卡发布
 */
@FragmentName(value = "PublishClockRecordFragment")
public class PublishClockRecordFragment extends PublishMessageFragment {
    /**
     * Parent message id as a string; Long.parseLong in buildMessage throws if it is not numeric.
     */
    private String parentId;
    private TextView dateView;

    public static final Intent createIntent(Context context,
                                            ParameterEntity parent) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishClockRecordFragment.class);
        intent.putExtra("parent_id", parent.messageId);
        NormalActivity.putGroupExtras(intent, parent.groupId, parent.groupNumber, parent.groupName, parent.groupType);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        parentId = arguments.getString("parent_id");
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_commuter_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_clock_record_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateView = UIAction.initOptionalItemNoListener(view, R.id.clock_date, R.string.clock_date, false);
        // Shows today's date for display only; it has no click listener and is not written into
        // the message.
        dateView.setText(DateTimeUtil.formatDateSmart(getActivity(), new Date()));
    }

    @Override
    protected Message buildMessage(boolean validateInput) {
        Message msg = super.buildMessage(validateInput);
        if (msg != null) {
            // Runs only when the superclass built a message, which links the reply to its parent.
            msg.setParentId(Long.parseLong(parentId));
        }
        return msg;
    }

    @Override
    protected void addRecommendCheck(View v) {
    }

    @Override
    protected void onSendSuccess(Message msg) {
        setResultAndFinish(new Intent());
    }

    @Override
    protected String getMessageType() {
        return "125501";
    }
}
