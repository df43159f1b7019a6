/*
 * Wraps a message template view in a checkable layout and pushes a caller-set text size into it on
 * every measure pass; setTextSize only stores the value, so the new size reaches the template at
 * the next measure.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.CheckableRelativeLayout;

/**
 * 大屏消息的选中控件，显示的是一条消息模版
 */
public class VScreenTextMessageTemplateSelectLayout extends CheckableRelativeLayout {

    private VScreenTextMessageTemplateLayout templateLayout;
    private int textSize;

    public VScreenTextMessageTemplateSelectLayout(Context context) {
        super(context);
    }

    public VScreenTextMessageTemplateSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VScreenTextMessageTemplateSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up only after inflation, when the XML children exist; if nothing is found,
        // onMeasure skips the size update.
        templateLayout = (VScreenTextMessageTemplateLayout) findViewById(R.id.template_layout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The default size of zero leaves the template's own text size untouched.
        if (templateLayout != null && textSize > 0) {
            templateLayout.updateTextSize(textSize);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
