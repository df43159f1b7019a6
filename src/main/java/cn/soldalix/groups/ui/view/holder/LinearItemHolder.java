package cn.soldalix.groups.ui.view.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 问卷 大类型，带 线性布局项目 的 视图持有者
 */
public class LinearItemHolder extends MediaViewHolder {
    /**
     * Container into which question items are added at bind time.
     */
    public LinearLayout contentLayout;
    public TextView titleText3;
    /** The row's key text (R.id.key), set by the list. */
    public TextView keyText;
}
