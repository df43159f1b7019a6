/*
 * Shows one questionnaire item as a key/value row of two text views, which onFinishInflate looks
 * up. bindStaticResult hides the row when the item cannot be bound. When notCommit is true, it
 * shows only the remark in the key view, in a secondary color with side margins, and hides the
 * whole row if the remark is empty. Otherwise it shows the title as the key and the first option's
 * content as the value. Binding must come after inflation.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class QuestionnaireStaticResultView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;

    public QuestionnaireStaticResultView(Context context) {
        super(context);
    }

    public QuestionnaireStaticResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireStaticResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionnaireStaticResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null item, no options or a null first option hide the whole view; an item that can be
     * bound makes it visible again.
     */
    public void bindStaticResult(QuestionInfo.QuestionItem item, boolean notCommit) {
        if (null == item) {
            setVisibility(GONE);
            return;
        }

        List<QuestionInfo.QuestionOption> options = item.getOptions();
        if (options == null || options.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        QuestionInfo.QuestionOption o = options.get(0);
        if (null == o) {
            setVisibility(GONE);
            return;
        }

        Resources r = getResources();
        // Made visible first so that a row hidden by an earlier bind comes back; the empty-remark
        // branch just below can still hide it again.
        setVisibility(VISIBLE);
        if (notCommit) {

            // Unlike the score view, an empty remark hides the whole row here, not just the key.
            if (StringUtils.isEmpty(item.remark)) {
                setVisibility(GONE);
            } else {
                keyView.setText(item.remark);
                keyView.setTextColor(r.getColor(R.color.second_text_color));

                // The value view is hidden so that only the remark shows; the other branch makes
                // it visible again on rebinding.
                valueView.setVisibility(GONE);
                LayoutParams lp = (LayoutParams) keyView.getLayoutParams();
                // The margins are written into the key's existing params and then reassigned, so
                // the layout picks up the change.
                lp.leftMargin = lp.rightMargin =  r.getDimensionPixelSize(R.dimen.title_bar_btn_padding_touch);
                keyView.setLayoutParams(lp);
            }
        } else {
            // A null title is shown as empty text.
            keyView.setText(item.getTitle() == null ? "" : item.getTitle().toString());

            valueView.setVisibility(VISIBLE);
            // The key color is set on every bind because the remark branch switches it to the
            // secondary color.
            keyView.setTextColor(r.getColor(R.color.pref_item_key_normal));
            // The value shown comes only from the first option's content.
            valueView.setText(StringUtils.nullToEmpty(o.getContent()));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyView = (TextView) findViewById(R.id.key);
        valueView = (TextView) findViewById(R.id.value);
    }
}
