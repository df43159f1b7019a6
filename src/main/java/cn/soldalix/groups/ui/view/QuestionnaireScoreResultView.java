/*
 * Renders one questionnaire item's score result using a key text view and a score grid, both
 * looked up in onFinishInflate, which also sets the key's color and side margins. bindScoreResult
 * switches between the two children. When notCommit is true, the grid is hidden and the key shows
 * the item's remark, or is hidden too if the remark is empty. Otherwise the key is hidden and the
 * grid gets the item. Binding must come after inflation, since both child fields stay null until
 * onFinishInflate runs.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class QuestionnaireScoreResultView extends LinearLayout {

    private TextView keyView;

    private QuestionScoreGridView gridView;

    public QuestionnaireScoreResultView(Context context) {
        super(context);
    }

    public QuestionnaireScoreResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireScoreResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionnaireScoreResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Hides the whole view when there is no item, no option list or a null first option, and
     * shows it again otherwise.
     */
    public void bindScoreResult(QuestionInfo.QuestionItem item, boolean notCommit) {
        if (null == item) {
            setVisibility(GONE);
            return;
        }

        List<QuestionInfo.QuestionOption> options = item.getOptions();
        if (options == null || options.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        // Only the first option is looked at, and only to check it for null; its content is not
        // used in this view.
        QuestionInfo.QuestionOption o = options.get(0);
        if (null == o) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // In the notCommit case the row itself stays visible, so an empty remark leaves a visible
        // but empty view; the static result view hides itself in that case instead.
        if (notCommit) {
            gridView.setVisibility(GONE);

            if (StringUtils.isEmpty(item.remark)) {
                keyView.setVisibility(GONE);
            } else {
                keyView.setVisibility(VISIBLE);
                keyView.setText(item.remark);
            }

        } else {
            keyView.setVisibility(GONE);
            gridView.setVisibility(VISIBLE);
            gridView.setData(item, item.getTitle());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyView = (TextView) findViewById(R.id.key);
        keyView.setTextColor(getResources().getColor(R.color.second_text_color));
        // The cast assumes the key view sits directly in a LinearLayout, so its params are
        // LinearLayout.LayoutParams; one pixel size is applied to both the left and the right
        // margin.
        LayoutParams lp = (LayoutParams) keyView.getLayoutParams();
        lp.leftMargin = lp.rightMargin =  getContext().getResources().
                getDimensionPixelSize(R.dimen.title_bar_btn_padding_touch);
        // Setting the params again makes the layout pick up the margins changed in place on the
        // line above.
        keyView.setLayoutParams(lp);

        gridView = (QuestionScoreGridView) findViewById(R.id.grid);
    }
}
