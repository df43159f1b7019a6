/*
 * Publish screen for enrollment messages: it reuses the base publish flow and adds a required
 * title, which counts as content and is set on the built message.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 报名消息
 *
 */
@FragmentName("PublishEnterFragment")
public class PublishEnterFragment extends BasePublishFragment {

    private EditText titleInput;   // 标题

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View rootView = view.findViewById(R.id.input_line);
        UIAction.setBackgroundKeepPadding(rootView, R.drawable.bg_input_line_divider);

        // titleInput is assigned only here, so hasContent and buildMessage rely on the view having
        // been created.
        titleInput = (EditText) view.findViewById(R.id.notice_title);
        titleInput.setHint(R.string.enroll_title_hint);

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_enroll;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.please_enroll_content_toast;
    }

    @Override
    protected boolean hasContent() {
        // A non-empty trimmed title is enough to count as content, even when the body is empty.
        return !StringUtils.isEmpty(titleInput.getText().toString().trim())
                || super.hasContent();
    }

    @Override
    protected int getHintRes() {
        return R.string.enroll_content_hint;
    }

    @Override
    protected int getTitleRes() {
        return R.string.new_enroll_title;
    }

    @Override
    protected Message buildMessage(boolean sync2weibo) {
        // Returns null when the title is blank (after a toast) or when the base class builds no
        // message. The title is checked before the base message is built.
        if (titleInput != null) {
            String title = titleInput.getText().toString().trim();

            if (StringUtils.isEmpty(title)) {
                showLongToastRes(R.string.please_enroll_title_toast);
            } else {
                Message info = super.buildMessage(sync2weibo);
                if (info != null) {
                    info.setTitle(title);
                    return info;
                }
            }
        }
        return null;

    }
}
