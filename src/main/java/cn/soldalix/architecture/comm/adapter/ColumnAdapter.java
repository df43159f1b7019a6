/*
 * Binds category entries into a single-layout list, each row showing a name, an extension text and
 * a column icon. It can also add a notification entry header followed by a spacer header.
 * updateNotifyCount shows both headers for a positive count and hides both otherwise. The
 * headerView field is reused: after addNotifyEntry it points at the spacer, and that spacer is the
 * view updateNotifyCount toggles.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseViewHolder;

public class ColumnAdapter extends SimpleAdapter {

    public ColumnAdapter(int layoutResId) {
        super(layoutResId);
    }

    private View notifyEntry;
    private TextView notifyText;

    public View getNotifyEntry() {
        return notifyEntry;
    }

    /**
     * Headers are added only on the first call. The entry starts visible, and only the listener
     * among the extra arguments is used.
     */
    public void addNotifyEntry(Context context, RecyclerView parent, String userId, String groupNumber, int typeCourse, boolean isTeacher, final View.OnClickListener listener) {
        if (notifyEntry == null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.notify_entry_item, parent, false);
            notifyEntry = headerView.findViewById(R.id.notify_entry);
            notifyEntry.setVisibility(View.VISIBLE);
            notifyEntry.setOnClickListener(listener);
            notifyText = (TextView) notifyEntry.findViewById(cn.soldalix.ui.R.id.text);
            addHeaderView(headerView);

            // headerView is now reassigned to the spacer, so from here the notify header is
            // reachable only through notifyEntry.
            headerView = LayoutInflater.from(context).inflate(R.layout.list_section_item, parent, false);
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            // The spacer's height is set to dp_10 only when the inflated view came back with
            // layout params.
            if (params != null) {
                params.height = context.getResources().getDimensionPixelOffset(cn.soldalix.groups.R.dimen.dp_10);
            }
            headerView.setVisibility(View.VISIBLE);
            addHeaderView(headerView);
        }
    }

    private View headerView;

    /**
     * Does nothing before addNotifyEntry. A count of 2 shows both headers and sets the formatted
     * count text, while null or 0 hides both.
     */
    public void updateNotifyCount(Context context, Integer count) {
        if (notifyEntry != null) {
            if (count != null && count > 0) {
                notifyEntry.setVisibility(View.VISIBLE);
                if (notifyText != null) {
                    String text = context.getString(R.string.card_message_list_notify_entry_count_text, count);
                    notifyText.setText(text);
                }
                if (headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                }

            } else {
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                notifyEntry.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null name or extension is shown as empty text, and the logo is loaded into icon_wrapper
     * through loadColumnIcon.
     */
    protected void bindCategory(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convertItem(helper, item);
        helper.setText(R.id.course_name, StringUtils.nullToEmpty(item.getName()));
        helper.setText(R.id.course_manager, StringUtils.nullToEmpty(item.getExtension()));
        String logo = item.getLogo();
        ImageLoader.loadColumnIcon(helper.itemView.getContext(), logo, (ImageView) helper.getView(R.id.icon_wrapper));
    }

    @Override
    protected void convertItem(BaseRVHolderWrapper helper, Object item) {
        bindCategory(helper, (CategoryResp.Category) item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindCategory((BaseRVHolderWrapper) baseViewHolder, (CategoryResp.Category) item);
    }

}
