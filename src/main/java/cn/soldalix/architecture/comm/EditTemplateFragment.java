/*
 * Reads the message type and an optional template JSON from the launching activity's intent, and
 * fills the two fields from the template when one is given. On the title bar's right button, save
 * either builds a new Template or updates the loaded one, then sends it through
 * MessageManager.updateTemplate. The reply comes back through handleResponse. createIntent is the
 * matching entry point, so its extra keys must stay in step with the ones read in onViewCreated.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Template;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * Writes a new message template of a type, or edits one (its JSON under "text"): its title and
 * the text of its message. The title bar's right button saves it (request 1080) and the screen
 * closes with RESULT_OK.
 */
@FragmentName("EditTemplateFragment")
public class EditTemplateFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * The type from the intent; it is used only when save has to create a new Template or Message.
     */
    private String messageType;
    /**
     * Null when the intent carries no JSON, until save builds one; save then keeps changing this
     * same object, so a retry after a failed request resends it with the newest edits.
     */
    private Template template;
    private EditText titleEdit;
    private EditText contentEdit;

    /** The editor screen cls (this class or one of its kinds) for a template of messageType. */
    public static Intent createIntent(Context context, String messageType, String templateJson, Class<?> cls) {
        // cls must be a Fragment subclass, because the cast here is not checked at runtime.
        @SuppressWarnings("unchecked")
        Intent intent = BaseFragment2.createActivityIntent(context, (Class<? extends Fragment>) cls);
        intent.putExtra("message_type", messageType);
        intent.putExtra("text", templateJson);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_template;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The values come from the activity's intent rather than from fragment arguments, because
        // createIntent puts them there as extras.
        Intent intent = getActivity().getIntent();
        messageType = intent.getStringExtra("message_type");
        String json = intent.getStringExtra("text");
        // An empty or missing JSON means a new template; save creates that template later.
        template = StringUtils.isEmpty(json) ? null : Utility.fromJson(json, Template.class);

        UIAction.setFragmentTitleRes(this, R.string.template_title);
        UIAction.setRightButton(view, R.string.save, this);
        titleEdit = (EditText) view.findViewById(R.id.template_edit_title);
        contentEdit = (EditText) view.findViewById(R.id.template_edit_content);
        if (template != null) {
            titleEdit.setText(StringUtils.nullToEmpty(template.title));
            if (template.message != null) {
                contentEdit.setText(StringUtils.nullToEmpty(template.message.getContent()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the right button saves; every other click keeps the base class's behaviour.
        if (v.getId() == R.id.title_right_btn) {
            save();
        } else {
            super.onClick(v);
        }
    }

    private void save() {
        // The title is trimmed before the empty check, so a title of only spaces is refused, while
        // the content is saved untrimmed.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showShortToast(getString(R.string.please_input_fmt, getString(R.string.template_title)));
            return;
        }
        // Only a new template gets the type and the current user here, so an edited template keeps
        // its own appType and userId.
        if (template == null) {
            template = new Template();
            template.appType = messageType;
            template.userId = getUserId();
        }
        // A loaded template without a message still gets one, typed with this screen's
        // messageType.
        if (template.message == null) {
            template.message = new Message();
            template.message.setType(messageType);
        }
        template.title = title;
        template.message.setContent(contentEdit.getText().toString());
        showProgress(R.string.please_wait, true);
        MessageManager.getInstance(getAppContext()).updateTemplate(template, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // The progress is hidden only for request 1080; replies to other requests leave it to the
        // base class.
        if (response.getRequestInfo().getRequestId() == 1080) {
            hideProgress();
            BaseResp resp = (BaseResp) response.getData();
            // Success needs a non-null BaseResp with code 1; a null body is reported like any
            // other failure.
            if (resp != null && resp.getCode() == 1) {
                // The result intent carries no extras, so the caller learns only that the save
                // succeeded.
                setResultAndFinish(new Intent());
            } else {
                showResponseError(response);
            }
        } else {
            super.handleResponse(response);
        }
    }
}
