/*
 * A vertical LinearLayout that shows every item of a BaseAdapter as a plain child view, creating
 * all of them at once with no recycling or scrolling of its own. Items are built only in
 * setAdapter, so later changes to the adapter's data are not shown until setAdapter is called
 * again.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 非滚动的列表. 可以放在 scrollview 中
 *
 */
public class ExtendLinearListView extends LinearLayout  {

    private BaseAdapter adapter;

    public ExtendLinearListView(Context context) {
        super(context);
    }

    public ExtendLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendLinearListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtendLinearListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private void addAdapterViews() {
        BaseAdapter adapter = this.adapter;
        if (adapter != null) {
            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // A null convertView and a null parent make the adapter create a new view for each
                // item, without layout params from this layout.
                addView(adapter.getView(i, null, null));
            }
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        setOrientation(VERTICAL);
        // Clearing first means repeated calls replace the rows rather than append to them.
        removeAllViews();
        this.adapter = adapter;
        addAdapterViews();
    }
}
