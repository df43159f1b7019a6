/*
 * A screen-ratio dialog whose layout holds a title and an HTML view. The owner calls setContent to
 * pick the title by type and fill in the text.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.vclib.ScreenRatioDialog;
import cn.soldalix.groups.ui.view.vclib.VcHtmlTextView;

/**
 * Shows a practice question's correct answer (type 1) or its explanation (type 2) as HTML text;
 * a tap anywhere closes it.
 */
public class AnswerContentDialog extends ScreenRatioDialog {

    /**
     * Null until initView runs, so setContent needs the views to be built first.
     */
    private TextView titleView;
    private VcHtmlTextView contentView;

    public AnswerContentDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_answer_content;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (VcHtmlTextView) findViewById(R.id.content);
        // The whole root is clickable, so a tap on the content closes the dialog as well.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String html, int type) {
        // Any type other than 1, not just 2, gets the explanation title.
        titleView.setText(type == 1 ? R.string.praxis_right_answer : R.string.praxis_answer_explain);
        contentView.setHtmlText(html);
    }
}
