/*
 * Builds the launch intent for a parent's child picker in an online quiz, and sends a tapped child
 * either to the quiz or to its result. newIntent packs a Message that holds only the id and the
 * remark, and adds the group number and the quiz text as separate extras. onCreate keeps the text
 * for later. The base list supplies the message, the adapter rows and the group number.
 * onItemClick then picks the screen from the child's extension flag.
 */
package cn.soldalix.architecture.appraisal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.architecture.homework.HomeWorkSelectChildFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A parent's children for an online quiz (message 1178): the list comes from the message's remark
 * (its users and whether each has answered). Tapping a child opens the quiz for an unanswered
 * child and the quiz result for an answered one.
 */
@FragmentName("TeacherAppraisalChildSelectFragment")
public class TeacherAppraisalChildSelectFragment extends HomeWorkSelectChildFragment {

    /** The quiz content handed on to the quiz screen. */
    private String quizText;

    /**
     * @param remark the message's remark, which lists the children and their answer state
     * @param text   the quiz content (the message's extension data)
     */
    public static Intent newIntent(Context context, String msgId, String remark, String text, String groupNumber) {
        // The message carries only the id and the remark, and the quiz text travels as its own
        // extra, so it stays out of the message JSON.
        Message message = new Message();
        // Long.valueOf throws NumberFormatException when msgId is null or not a number, so the
        // caller must pass a numeric id.
        message.setId(Long.valueOf(msgId));
        message.setRemark(remark);
        Intent intent = NormalActivity.createFragmentIntent(context, TeacherAppraisalChildSelectFragment.class);
        intent.putExtra("json_string", message.toJsonString());
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, quizText stays null and is passed on to the quiz screen as null.
            quizText = arguments.getString("text");
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_child;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Praise child = adapter.getItem(position);
        String childId = String.valueOf(child.getId());
        String msgId = String.valueOf(message.getId());
        // A child whose extension is "1" has answered, as the list's answer label shows.
        if ("1".equals(child.getExtension())) {
            // The result screen needs only the message id and the child id; the quiz text and
            // group number are sent only when the child still has to answer.
            startActivity(NormalActivity.newOnlineQuizResultIntent(getActivity(), msgId, childId));
        } else {
            startActivity(NormalActivity.newOnlineQuizIntent(getActivity(), msgId, childId, quizText, groupNumber));
        }
    }
}
