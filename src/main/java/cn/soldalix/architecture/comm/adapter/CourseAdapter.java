/*
 * Lists categories as key/value rows, showing either an arrow or a count on the right depending on
 * showArrow. addNotifyEntry adds a hidden notification header and a spacer header.
 * updateNotifyCount shows or hides the entry together with the spacer's section view. showArrow
 * only affects rows bound after it is set.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseViewHolder;

public class CourseAdapter extends SimpleAdapter {

    private View sectionView;

    public CourseAdapter(int layoutResId) {
        super(layoutResId);
    }

    public View getNotifyEntry() {
        return notifyEntry;
    }

    public View notifyEntry;
    private TextView notifyText;

    /**
     * There is no first-call check, so each call adds two more headers.
     */
    public void addNotifyEntry(Context context, RecyclerView parent, final View.OnClickListener listener) {
        View v = LayoutInflater.from(context).inflate(R.layout.notify_entry_item, parent, false);
        notifyEntry = v.findViewById(R.id.notify_entry);
        notifyEntry.setVisibility(View.GONE);
        notifyEntry.setOnClickListener(listener);
        notifyText = (TextView) notifyEntry.findViewById(cn.soldalix.ui.R.id.text);
        addHeaderView(v);
        v = LayoutInflater.from(context).inflate(R.layout.list_section_item, parent, false);
        // Inflating against parent gives the view layout params, whose height is then set to
        // dp_10.
        v.getLayoutParams().height = context.getResources().getDimensionPixelOffset(cn.soldalix.groups.R.dimen.dp_10);
        sectionView = v.findViewById(R.id.section);
        addHeaderView(v);
    }

    /**
     * Does nothing before addNotifyEntry. A count of 5 shows the entry and its text, and the
     * section view appears only when notifyText was found. A null or zero count hides both.
     */
    public void updateNotifyCount(Context context, Integer count) {
        if (notifyEntry != null) {
            if (count != null && count > 0) {
                notifyEntry.setVisibility(View.VISIBLE);
                if (notifyText != null) {
                    String text = context.getString(R.string.card_message_list_notify_entry_count_text, count);
                    notifyText.setText(text);
                    if (sectionView != null) {
                        sectionView.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                notifyEntry.setVisibility(View.GONE);
                if (sectionView != null) {
                    sectionView.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void bindCategory(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convertItem(helper, item);
        // With showArrow true, setGone makes the arrow visible and the value is not set. Otherwise
        // the count is shown, with null read as 0, so a null count displays "0".
        if (showArrow) {
            helper.setGone(R.id.arrow, showArrow);
        } else {
            Integer count = item.getCount();
            helper.setText(R.id.value, StringUtils.nullToEmpty(String.valueOf(count == null ? 0 : count)));
        }

        helper.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    protected void convertItem(BaseRVHolderWrapper helper, Object item) {
        bindCategory(helper, (CategoryResp.Category) item);
    }

    /**
     * Defaults to false, so rows show counts until setShowArrow(true) is called.
     */
    private boolean showArrow;

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindCategory((BaseRVHolderWrapper) baseViewHolder, (CategoryResp.Category) item);
    }
}
