package cn.soldalix.architecture.form;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * Completes a to-do (128901) from its card: the user may add a note, and the message is marked
 * done (status "8") with the note as a system reply, as the card action of other tasks does.
 */
@FragmentName("FormDetailFragment")
public class FormDetailFragment extends TitleBarFragment {

    private String msgId;
    private String groupNumber;
    private EditText inputEdit;
    private ContentQueries.BaseRecord record;

    public static Intent getIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createActivityIntent(context, FormDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.form_detail_fragment;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        msgId = b.getString("msg_id");
        groupNumber = b.getString("group_number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The message is looked up in the group's content first, then in the collected messages.
        Uri uri = MessageManager.getMessagesUri(groupNumber);
        record = ContentQueries.BaseRecord.findEntity(getActivity(), uri, msgId, getUserId2());
        if (record == null) {
            record = ContentQueries.BaseRecord.findEntity(getActivity(), ProviderUris.MessageCollect.CONTENT_URI, msgId, getUserId2());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputEdit = (EditText) view.findViewById(R.id.text);
        inputEdit.setHint(R.string.input_content_please);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.todo_complete_title);
    }

    /** Marks the to-do done; without the stored message nothing is sent. */
    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        if (record == null) {
            return;
        }
        Message msg = new Message();
        msg.setId(Long.valueOf(msgId));
        msg.setType(record.getType());
        msg.setGroupId(record.getGroupId());
        msg.setGroupNumber(record.getGroupNumber());
        msg.setUserId(Long.valueOf(record.getUserId()));
        msg.setUserName(record.getUserName());
        msg.setContent(record.getContent());
        msg.setCreateTime(record.getCreateTime());
        msg.setStatus("8");
        String input = inputEdit.getText().toString();
        if (StringUtils.isNotBlank(input)) {
            Reply r = new Reply();
            r.setUserId(Long.valueOf(getUserId2()));
            r.setContent(input.trim());
            r.setTitle(UserInfo.getInstance().getTitle());
            r.setMsgId(Long.valueOf(msgId));
            r.setIntro(UserInfo.getInstance().getIntro());
            r.setType("system");
            r.setUuid(MessageManager.newUuid());
            ArrayList<Reply> replies = new ArrayList<Reply>(1);
            replies.add(r);
            msg.setReplies(replies);
        }
        showProgressCancelable(R.string.submitting_data);
        initHandler();
        // The reply to this update arrives as request 1027.
        MessageManager.getInstance(getAppContext())
                .updateMessage(msg, getUserId2(), 4, this, MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 1027) {
            dismissProgress();
            setResultAndFinish(new Intent());
        } else {
            super.handleResponse(response);
        }
    }
}
