/*
 * GridView that, after setInScrollContainer(true), measures to the full height of all its items
 * rather than the height its parent offers, so it can sit inside a scrolling container. The flag
 * is false by default, and setting it does not request a new layout by itself.
 */
package cn.soldalix.ui.comm_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 扩展GridView，通过重写onMeasure()方法
 * 可以让ExtendGridView嵌套在ScrollView中。
 */
public class ExtendGridView extends GridView {

    private boolean inScrollContainer;

    public ExtendGridView(Context context) {
        super(context);
    }

    public ExtendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 通过重写 onMeasure()方法，让其高度不能为 "match_parent"，
     * 而是最大化显示
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (inScrollContainer) {
            // 在 scrollView 中打开 ，关闭测量大小
            int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 让GridView计算其内部高度
     */
    public void setInScrollContainer(boolean inScrollContainer) {
        this.inScrollContainer = inScrollContainer;
    }
}
