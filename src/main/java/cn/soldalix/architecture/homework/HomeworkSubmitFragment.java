/*
 * Reuses the base publish form for homework replies. onCreate keeps the msg_id argument, the
 * overrides supply the type, title and hint, and buildMessage attaches the built message to its
 * parent homework message.
 */
package cn.soldalix.architecture.homework;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A student's homework submission: text and pictures sent as a homework reply ("1067") under the
 * homework message it answers.
 */
@FragmentName("HomeworkSubmitFragment")
public class HomeworkSubmitFragment extends BasePublishFragment {

    /**
     * Comes from the msg_id argument and stays null when the fragment has no arguments.
     */
    private String msgId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
        }
    }

    @Override
    protected String getMessageType() {
        return "1067";
    }

    @Override
    protected int getTitleRes() {
        return R.string.homework_submit_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.homework_submit_hint;
    }

    @Override
    protected Message buildMessage(boolean validate) {
        Message message = super.buildMessage(validate);
        // Nothing is linked when the base returns null. Otherwise Long.parseLong throws if msgId
        // is null or not numeric, for example when no arguments were given.
        if (message != null) {
            // msg_id must be the numeric id of the homework message.
            message.setParentId(Long.parseLong(msgId));
        }
        return message;
    }
}
