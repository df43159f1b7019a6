/*
 * Count-limited input that uses its own layout and adds a tip text view, shown only while a
 * non-empty tip is set.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class CountEditTextTipView extends CountEditTextView {
    private TextView tipView;

    public CountEditTextTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        // Runs from the parent constructor after the layout is inflated. If that layout has no tip
        // id, tipView stays null and setTipValue does nothing.
        tipView = (TextView) findViewById(R.id.tip);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.count_edittext_tip_view;
    }

    public void setTipValue(String tip) {
        if (tipView != null) {
            if (tip != null && tip.length() > 0) {
                tipView.setText(tip);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }
    }
}
