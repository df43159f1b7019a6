/*
 * Lets the user link a school to a stored account-opening message and submit the update. The
 * message id and group number arrive as arguments. Once the activity exists, the stored record is
 * looked up in the group's messages, then in the collected messages. The school row opens
 * SelectPesSchoolsFragment with request code 0, and its result fills selectedSchool. The
 * left-button handler copies the record into a new Message, adds the school relation and a system
 * reply, and sends it. The response with request id 1027 closes the screen.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName(value = "OpenAnAccountExecuteFragment")
public class OpenAnAccountExecuteFragment extends TitleBarFragment {

    /**
     * 消息id
     */
    private String msgId;
    /**
     * Group whose message store is searched first for the record. It is also used to look up the
     * current user's member name for the reply text.
     */
    private String groupNumber;
    private TextView schoolView;
    private EditText inputEdit;
    /**
     * Stored record for msgId. It stays null if neither lookup finds it, and then the submit
     * handler does nothing.
     */
    private ContentQueries.BaseRecord clientInfo;
    /**
     * School picked on the selection screen. It is null until a result arrives, and submission is
     * blocked while it is null.
     */
    private GroupResp.PesSchool selectedSchool;

    @Override
    protected int getLayoutRes() {
        return R.layout.open_an_account_execute_fragment;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The group's message store is searched first. The collected-messages store is only tried
        // when that lookup returns null.
        Uri uri = MessageManager.getMessagesUri(groupNumber);
        clientInfo = ContentQueries.BaseRecord.findEntity(getActivity(), uri, msgId, getUserId2());
        if (clientInfo == null) {
            clientInfo = ContentQueries.BaseRecord.findEntity(getActivity(), ProviderUris.MessageCollect.collectUri, msgId, getUserId2());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The school row sends its clicks to this fragment's onClick, which starts the school
        // picker.
        schoolView = UIAction.initOptionalItem(view, R.id.relevance_school_item, R.string.relevance_school, this, false);
        inputEdit = (EditText) view.findViewById(cn.soldalix.ui.R.id.text);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.immediately_execute);
        EditText editText = (EditText) view.findViewById(cn.soldalix.ui.R.id.text);
        editText.setHint(R.string.input_content_please);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // A missing key leaves the field null. msgId is later parsed with Long.valueOf, which
        // throws NumberFormatException on null or non-numeric text.
        msgId = b.getString("msg_id");
        groupNumber = b.getString("group_number");
    }

    /**
     * The extras use the same keys that onCreate reads from the arguments.
     */
    public static final Intent newIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createActivityIntent(context, OpenAnAccountExecuteFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives while the fragment is not added is dropped without touching any
        // view.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request 0 is the school picker, which returns the chosen PesSchool as the parcelable
            // extra "data". A null intent or a missing extra keeps the previous selection.
            case 0:
                if (null != data) {
                    selectedSchool = data.getParcelableExtra("data");
                    if (null != selectedSchool) {
                        schoolView.setText(selectedSchool.name);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.relevance_school_item) {
            startActivityForResult(SelectPesSchoolsFragment.newIntent(getActivity()), 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        // Submits only when both the stored record and a school are present. Otherwise the click
        // has no further effect.
        if (null != clientInfo && null != selectedSchool) {
            Message msg = new Message();
            // Reuses the stored message's id, so the update targets the existing message. Type,
            // group, author, content and time are copied from the record, and the status becomes
            // "8".
            msg.setId(Long.valueOf(msgId));
            msg.setType(clientInfo.getType());
            msg.setGroupId(clientInfo.getGroupId());
            msg.setGroupNumber(clientInfo.getGroupNumber());
            msg.setUserId(Long.valueOf(clientInfo.getFuId()));
            msg.setUserName(clientInfo.getUserName());
            msg.setContent(clientInfo.getContent());
            msg.setCreateTime(clientInfo.getCreateTime());
            msg.setStatus("8");
            // The update is sent only when the record has non-blank data that can be parsed;
            // otherwise nothing is submitted.
            String c = clientInfo.getData();
            if (StringUtils.isNotBlank(c)) {
                DataRecord dataRecord = DataRecord.parse(c);
                if (null == dataRecord) {
                    return;
                }
                if (null != dataRecord) {
                    // Any existing relation is replaced by one built from the selected school,
                    // keyed by the record's own clientId.
                    dataRecord.schoolClientRelation = new DataRecord.SchoolClientRelation();
                    dataRecord.schoolClientRelation.clientId = dataRecord.clientId;
                    dataRecord.schoolClientRelation.peSchoolId = selectedSchool.id;
                    dataRecord.schoolClientRelation.peSchoolName = selectedSchool.name;
                    dataRecord.schoolClientRelation.peSchoolGroupId = selectedSchool.groupId;
                    dataRecord.schoolClientRelation.peSchoolType = selectedSchool.schoolType;
                    dataRecord.schoolClientRelation.areaId = selectedSchool.areaId;
                }
                // dataRecord is non-null here; a null result from DataRecord.parse returned above.
                msg.setData(dataRecord.toJson());
                Reply r = new Reply();
                r.setUserId(Long.valueOf(getUserId2()));
                StringBuilder b = new StringBuilder();
                // The reply text starts with the user's member name in this group. It falls back
                // to the profile intro when that lookup yields null.
                b.append(StringUtils.defaultIfNull(ContentQueries.GroupMember.queryName(getActivity(), groupNumber, getUserId2(), getUserId2()), UserInfo.getInstance().getIntro()))
                        .append("：").append(selectedSchool.name);
                // Example: name "A", school "S" and input "note" give "A：S,note". A blank input
                // gives "A：S".
                String input = inputEdit.getText().toString();
                if (StringUtils.isNotBlank(input)) {
                    b.append(",").append(input);
                }
                r.setContent(b.toString());
                r.setTitle(UserInfo.getInstance().getTitle());
                r.setMsgId(Long.valueOf(msgId));
                r.setIntro(UserInfo.getInstance().getIntro());
                r.setType("system");
                r.setUuid(MessageManager.newUuid());
                // Exactly one reply is attached to the message.
                ArrayList<Reply> replies = new ArrayList<Reply>(1);
                replies.add(r);
                msg.setReplies(replies);
                // The progress dialog and handler are set up before the request, so handleResponse
                // can dismiss the dialog when the result comes back.
                showProgressCancelable(R.string.submitting_data);
                initHandler();
                // The messages URI here comes from GroupSession, not from the groupNumber argument
                // used for the lookup.
                MessageManager.getInstance(getAppContext())
                        .updateMessage(msg, getUserId2(), 4, this, MessageManager.getMessagesUri(GroupSession.getGroupNumber()));
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1027://保存消息到服务器
                dismissProgress();
                // An empty data intent is passed back, so no values travel to the caller.
                Intent data = new Intent();
                setResultAndFinish(data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
