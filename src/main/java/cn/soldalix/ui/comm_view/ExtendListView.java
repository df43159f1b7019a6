/*
 * ListView that adds up and reports the height of every row once setInScrollContainer(true) has
 * been called, so it can be nested in a scrolling parent. Without the flag, measuring goes
 * straight to ListView. The flag is only read in onMeasure, so it should be set before layout or
 * followed by requestLayout.
 */
package cn.soldalix.ui.comm_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 扩展ListView
 * <p/>
 * <b>用法：</b>通过重写onMeasure()方法
 * 可以让ExtendListView嵌套在ScrollView中。
 **/
public class ExtendListView extends ListView {

    /**
     * 滚动视图中的列表
     * 在ScrollView中使用该方法
     */
    private boolean inScrollContainer;

    public ExtendListView(Context context) {
        super(context);
    }

    public ExtendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * 通过重写 onMeasure()方法，
     * 让ExtendListView在ScrollView中显示
     */
    public void setInScrollContainer(boolean inScrollContainer) {
        this.inScrollContainer = inScrollContainer;
    }
}
