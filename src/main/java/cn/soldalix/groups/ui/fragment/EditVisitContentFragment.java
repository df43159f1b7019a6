/*
 * Edits the content of an existing message identified by the msg_id argument and sends the change
 * back as an update. onCreate reads the id and type, and closes the screen when no id was given.
 * onActivityCreated then loads the stored record and puts only its editable part into the text
 * field. buildMessage and sendMessageRequest reuse the base publisher's flow, tagging the built
 * message with the original id and type so that the update targets that message. The hint and
 * title depend on whether the type is "1119".
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 编辑专访 服管申请 申请内容
 */
@FragmentName("EditVisitContentFragment")
public class EditVisitContentFragment extends BasePublishFragment {

    private String msgId;
    private String messageType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looks up the stored record for msgId in the group's message table, scoped to the current
        // user; with no record the editor stays empty.
        ContentQueries.BaseRecord entity =
                ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId());

        if (entity != null) {
            String content = entity.getContent();
            if (!StringUtils.isEmpty(content)) {/*类型1083: 三行时取第二行, 否则取第一行*/
                // For type 1083, "a\nb\nc" yields "b" and "a\nb" yields "a". Java's split drops
                // trailing empty parts, so "a\nb\n" also has two parts and yields "a".
                if ("1083".equals(messageType)) {
                    String[] split = content.split("\n");
                    if (split.length == 3) {
                        content = StringUtils.nullToEmpty(split[1]);
                    } else if (split.length > 0) {
                        content = StringUtils.nullToEmpty(split[0]);
                    }
                } else {/*取第一个换行之后的内容*/
                    // For other types the first line is skipped: "Title\nBody\nMore" becomes
                    // "Body\nMore". Text without a newline is kept whole.
                    if (content.contains("\n")) {
                        int indexOf = content.indexOf("\n");
                        content = content.substring(indexOf + 1);
                    }
                }

                // The extracted part can still be empty, as with "Title\n", and then the field is
                // left as it is.
                if (!StringUtils.isEmpty(content)) {
                    EditText editText = getContentEditText();
                    editText.setText(StringUtils.nullToEmpty(content));
                    // Places the cursor after the last character so typing continues at the end.
                    editText.setSelection(StringUtils.nullToEmpty(content).length());
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        msgId = b.getString("msg_id");
        // With no message id there is nothing to edit; messageType then stays null.
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
        } else {
            messageType = b.getString("message_type");
        }
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getHintRes() {
        // Type "1119" takes the server-content hint; every other type, including null, takes the
        // visit hint.
        if (StringUtils.nullSafeEquals(messageType, "1119")) {
            return R.string.server_content_hint;
        }
        return R.string.visit_content_hint;
    }

    @Override
    protected Message buildMessage(boolean showDialog) {
        // The base builder's result is passed through unchanged when it is null. Otherwise it gets
        // the edited message's id and type, so the update is tied to that message.
        Message message = super.buildMessage(showDialog);

        if (message == null) {
            message = null;
        } else {
            message.setId(Long.parseLong(msgId));
            message.setMessageType(messageType);
        }

        return message;
    }

    @Override
    protected void sendMessageRequest() {
        initHandler();
        // Sends the inherited pendingMessage as an update to the same group message table the
        // record was read from.
        MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(
                pendingMessage, getUserId(), 1, new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    protected String getTitle() {
        if (StringUtils.nullSafeEquals(messageType, "1119")) {
            return getString(R.string.edit_server_content);
        }
        return getString(R.string.edit_visit_content);
    }
}
