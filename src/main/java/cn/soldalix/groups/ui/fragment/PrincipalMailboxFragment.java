/*
 * Principal mailbox screen built on the parent publish flow, adding a required title field above
 * the inherited content. buildMessage refuses an empty title with a toast and returns null.
 * Otherwise it sets the title on the message the parent builds. The other overrides supply this
 * screen's layout, texts and the chapter-info flag.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 校长信箱
 */
@FragmentName(value = "PrincipalMailboxFragment")
public class PrincipalMailboxFragment extends PublishMessageFragment {

    /**
     * Found in onViewCreated, so buildMessage and hasContent depend on the view having been
     * created.
     */
    private EditText titleInput;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.principal_mail_box_layout, container, false);
    }

    /**
     * Returns null to abort publishing: when the title is empty, checked before the parent runs,
     * or when the parent itself returns null.
     */
    @Override
    protected Message buildMessage(boolean isPublish) {
        Message m = null;
        String title = titleInput.getText().toString();

        if (StringUtils.isEmpty(title)) {
            showShortToast(getString(R.string.publish_school_dll_err_empty_title));
            return null;
        }

        Message message = super.buildMessage(isPublish);
        if (message != null) {
            message.setTitle(title);
            m = message;
        }
        return m;
    }

    @Override
    protected int getHintRes() {
        return R.string.principal_mail_box_content;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        // Requires the title view to exist and the parent to report content; an empty title is
        // caught later by buildMessage.
        return (titleInput != null && titleInput.getText().toString() != null) && super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.principal_mail_box_content_empty;
    }

    /**
     * Sets the screen title, wires the right OK button to this fragment's click handling and
     * focuses the title input.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitle(this, getString(R.string.principal_mail_box_title));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        titleInput = (EditText) view.findViewById(R.id.input_title);
        titleInput.setHint(getString(R.string.questionnaire_title));
        titleInput.requestFocus();
    }
}
