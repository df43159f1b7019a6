/*
 * Posts a progress update on an existing message. The user chooses a category on a selection
 * screen (request 201) and types text, then the send action sends a Message carrying only the
 * message id and a single system-type reply. onCreate reads the message id and group number from
 * the arguments. onActivityCreated looks for the message in the group's message store, then in the
 * collection store, and closes the screen if neither has it; the Uri where it was found is passed
 * to updateMessage. A response with request id 1027 finishes the screen with an empty result
 * intent.
 */
package cn.soldalix.architecture.todo;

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
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.fragment.BaseSelectFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("TodoProgressFragment")
public class TodoProgressFragment extends TitleBarFragment implements OptionsDialog.OnItemSelectListener {

    private ContentQueries.BaseRecord localCache;
    public String messageId;
    private String groupNumber;
    private Uri groupUri;

    private TextView categoryText;
    private EditText contentEdit;

    private CategoryResp.Category selectedCategory;

    /**
     * Stores the two values under "msg_id" and "group_number", the same keys onCreate reads from
     * the arguments. The message id must be numeric, since sending parses it with Long.valueOf.
     */
    public static final Intent createIntent(Context context, String messageId, String groupNumber) {
        Intent intent = createActivityIntent(context, TodoProgressFragment.class);
        intent.putExtra("msg_id", messageId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Checks in order: a category must be selected, then the text must be non-empty. Only when
     * both pass is the update built and sent.
     */
    @Override
    protected void onLeftButtonClick(View v, int leftNum) {
        String text = contentEdit.getText().toString();
        if (selectedCategory == null) {
            showLongToastRes(R.string.please_select_progress);
        } else if (StringUtils.isEmpty(text)) {
            showLongToastRes(R.string.reply_footer_panel_hint_text);
        } else {
            Message m = new Message();
            // Long.valueOf throws NumberFormatException if messageId is not numeric.
            m.setId(Long.valueOf(messageId));
            Reply reply = new Reply();
            reply.setUserId(Long.valueOf(getUserId()));
            reply.setContent(text);
            reply.setUserTitle(UserInfo.getInstance().getTitle());
            reply.setMsgId(Long.valueOf(messageId));
            reply.setUserIntro(UserInfo.getInstance().getIntro());
            reply.setFromType("system");
            reply.setUuid(MessageManager.newUuid());
            // The chosen category's id travels on the reply as text.
            reply.categoryId = String.valueOf(selectedCategory.getId());
            ArrayList<Reply> replys = new ArrayList<>(1);
            replys.add(reply);
            m.setReplys(replys);

            // The progress dialog stays up while the update request runs; its response is
            // delivered to handleResponse.
            showProgressDialog();
            MessageManager.getInstance(getAppContext()).updateMessage(m, getUserId(), 0, new WeakRefResponseListener(this), groupUri);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // 1027 is treated as the update's reply and closes the screen. Every other request id is
        // left to the base class.
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1027:
                setResultAndFinish(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Changes only the label. selectedCategory is set only by the 201 result, so the check in
     * onLeftButtonClick does not see this path.
     */
    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem item) {
        categoryText.setText(item.getText());
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.submit_todo_progress_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.progress_fell_back);
        // The text field id comes from the cn.soldalix.ui resource class, not the app's R.
        contentEdit = (EditText) view.findViewById(cn.soldalix.ui.R.id.text);
        contentEdit.setHint(R.string.input_content_please);

        categoryText = UIAction.initOptionalItem(view, R.id.category_item, R.string.category, this, false);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        // getArguments is used without a null check, so the fragment must be created with an
        // arguments bundle.
        messageId = arguments.getString("msg_id");
        groupNumber = arguments.getString("group_number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tries the group's message Uri first, then the collection Uri. groupUri keeps the last
        // one tried, and that is the Uri the later update is sent with.
        groupUri = MessageManager.getMessagesUri(groupNumber);
        localCache = ContentQueries.BaseRecord.findEntity(getActivity(), groupUri, messageId, getUserId());
        if (localCache == null) {
            groupUri = ProviderUris.MessageCollect.collectSUri;
            localCache = ContentQueries.BaseRecord.findEntity(getActivity(), groupUri, messageId, getUserId());
        }

        // Without a stored copy of the message there is nothing to reply to, so the screen closes
        // itself.
        if (localCache == null) {
            closeSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 201:
                if (data != null) {
                    final String json = data.getStringExtra("json_string");
                    // Only the first parsed category is used. An empty or unparsable list leaves
                    // the previous selection and label unchanged.
                    List<CategoryResp.Category> categories = Utility.parseJsonList(json, CategoryResp.Category.class);
                    if (Utility.isNotEmpty(categories)) {
                        selectedCategory = categories.get(0);
                        categoryText.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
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
        if (v.getId() == R.id.category_item) {
            // Opens the selection screen for category type "222"; its result returns as request
            // 201.
            Intent intent = BaseSelectFragment.createIntent(getActivity(), "222", 0, AppResources.getString(R.string.select_progress), null);
            startActivityForResult(intent, 201);
        } else {
            super.onClick(v);
        }
    }
}
