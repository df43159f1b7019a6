/*
 * Collects a score and an optional remark for one supervisory evaluation item and sends them as a
 * publish message. onCreate reads the item's ids, titles, mode and score ceiling from the
 * arguments, and onViewCreated trims the publish form down to the number and text fields.
 * buildMessage checks the score against maxValue before filling the message. With a msg_id
 * argument, submitMessage updates that existing message directly; without one it uses the base
 * publish flow. finishSend broadcasts the refresh action that makes SupervisorEvaluationFragment
 * reload its list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 督查评价录入
 *
 */
@FragmentName("SupervisorEvaluationInputFragment")
public class SupervisorEvaluationInputFragment extends BasePublishFragment {

    /**
     * 1：按项目；2：按单位
     */
    private int type;
    /**
     * 标题
     */
    private String title;
    /**
     * 子标题
     */
    private String subTitle;
    /**
     * id
     */
    private String parentId;
    /**
     * 群组ID
     */
    private String groupId;

    /**
     * Score field, looked up in onViewCreated; onActivityCreated gives it focus.
     */
    private EditText numberInput;
    private FaceEditText textInput;
    /**
     * Upper score bound from max_value, 0 when the key is absent; with 0, a score of 0 is the only
     * accepted value.
     */
    private int maxValue;

    /**
     * Must hold a numeric string, because buildMessage converts it with Long.valueOf.
     */
    private String categoryId;
    /**
     * Id of the message being edited. When it is set, submitMessage takes the update path and
     * buildMessage sets it as the message id.
     */
    private String msgId;

    @Override
    protected boolean isRetryEnabled() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_supervison_evaluation, container, false);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Message buildMessage(boolean invited) {
        // The base message is built first; a null result returns null here without any score
        // check.
        Message msg = super.buildMessage(invited);
        if (msg != null) {
            String text = textInput.getText().toString().trim();
            String number = numberInput.getText().toString().trim();
            // An empty score shows a prompt and returns null, which submitMessage treats as a
            // stop.
            if (StringUtils.isEmpty(number)) {
                showShortToast(getString(R.string.add_evaluate_input_score));
                return null;
            } else {
                int num = Integer.parseInt(number);
                // Bounds are inclusive: with maxValue 10, the scores 0 and 10 pass, while 11 and
                // -1 are rejected with a prompt.
                if (num < 0 || num > maxValue) {
                    showShortToast(getString(R.string.add_evaluate_input_right_score));
                    return null;
                }
            }
            msg.setExtension(groupId);
            msg.setCategoryId(Long.valueOf(categoryId));
            // Project mode (1) names the category by the subtitle; any other mode names it by the
            // title.
            if (type == 1) {
                msg.setCategoryName(subTitle);
            } else {
                msg.setCategoryName(title);
            }
            msg.setGroupId(parentId);
            // Setting the id ties the message to the existing record being edited.
            if (!StringUtils.isEmpty(msgId)) {
                msg.setId(Long.parseLong(msgId));
            }
            if (!StringUtils.isEmpty(text)) {
                msg.setContent(text);
            }
            msg.setScore(Integer.parseInt(number));
            msg.setType("1168");
            // The JSON payload repeats only the category id and the score.
            DataRecord msgData = new DataRecord();
            msgData.setCategoryId(msg.getCategoryId());
            msgData.setScore(msg.getScore());
            msg.setMsgJson(msgData.toJson32());
            return msg;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isEditingExisting() {
        // Reports editing even when msgId is absent.
        return true;
    }

    /**
     * 提交消息
     */
    @Override
    protected void submitMessage() {
        // On the edit path, a failed check returns before the progress dialog appears, so nothing
        // is shown or sent.
        if (!StringUtils.isEmpty(msgId)) {
            Message msg = buildMessage(true);
            if (msg == null) {
                return;
            }
            initHandler();
            MessageManager manager = MessageManager.getInstance(getActivity().getApplicationContext());
            showProgress(R.string.submitting_data, false);
            manager.updateMessage(msg, getUserId(), 4, new WeakRefResponseListener(this),
                    ProviderUris.MessageCollect.collectSUri);
        } else {
            super.submitMessage();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finishSend() {
        // The refresh broadcast goes out before super.finishSend; its action matches the one
        // SupervisorEvaluationFragment registers for.
        Intent intent = new Intent();
        intent.setAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.finishSend();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // numberInput is assigned in onViewCreated, which runs before onActivityCreated.
        numberInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right image button submits; every other click goes to the base class.
            case R.id.title_right_img_btn:
                submitMessage();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // type defaults to 1 here, unlike the list screen's default of 2; groupNumber and
        // messageType are fields inherited from the base class.
        type = bundle.getInt("type", 1);
        title = bundle.getString("title");
        subTitle = bundle.getString("sub_title");
        parentId = bundle.getString("parent_id");
        groupId = bundle.getString("group_id");
        categoryId = bundle.getString("category_id");
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
        msgId = bundle.getString("msg_id");
        maxValue = bundle.getInt("max_value", 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, title);
        UIAction.setSubTitleText(this, subTitle);


        numberInput = (EditText) view.findViewById(R.id.number);
        textInput = (FaceEditText) view.findViewById(R.id.text);


        // The face, at, tag, record, file and visual_range controls of the publish form are
        // hidden, leaving only the score and remark fields.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);

        view.findViewById(R.id.visual_range).setVisibility(View.GONE);

        View footer = view.findViewById(R.id.footer);

        footer.setBackgroundResource(R.drawable.bg_item_normal);

        textInput.setHint(getString(R.string.publish_group_evaluate_remark_hint));
        // The hint formats the ceiling into the string resource, so the user sees the allowed
        // maximum.
        numberInput.setHint(getString(R.string.supervisor_evaluation_title_max_value, maxValue));

    }
}
