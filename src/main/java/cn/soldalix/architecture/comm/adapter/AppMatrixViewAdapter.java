/*
 * Shows group app records in two row types: type 0 renders a category title with
 * app_manager_index_view, and type 1 renders an icon-and-name tile. Rows are created as
 * BaseRVHolderWrapper, so convert can cast the holder before calling bindItem. An optional
 * notification header is added once, and updateNotifyCount drives its visibility from a count.
 * Clicks on a view with the window id go to a WindowClickListener.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.ImageLoadHelper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StateDrawableUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 描述：应用资源列表
 */

public class AppMatrixViewAdapter extends BaseMultiItemQuickAdapter implements View.OnClickListener {
    private Context context;
    private WindowClickListener windowClickListener;
    private View notifyEntry;
    private TextView notifyText;
    private final ImageLoadHelper imageLoadHelper;
    private String label;

    public AppMatrixViewAdapter(Context context, List<ContentQueries.GroupAppRecord> data) {
        super(data);
        this.context = context;
        // One shared image helper is taken for the context and used for every remote icon this
        // adapter loads.
        imageLoadHelper = ImageLoadHelper.getInstance(context);
        // The item type keys 0 and 1 map to the category-title layout and the tile layout.
        addItemType(0, R.layout.app_manager_index_view);
        addItemType(1, R.layout.app_matrix_view_item);
    }

    public String getLabel() {
        return label;
    }

    /**
     * The header is inflated only on the first call; later calls do nothing, so the listener from
     * the first call stays. The entry starts hidden until a positive count arrives.
     */
    public void addNotifyEntry(final Context context, final RecyclerView parent,
                               String type, String operatorTag, String recordId,
                               final String groupNumber, final View.OnClickListener listener) {
        if (notifyEntry == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.notify_entry_item, parent, false);
            notifyEntry = v.findViewById(R.id.notify_entry);
            notifyEntry.setVisibility(View.GONE);
            notifyEntry.setOnClickListener(listener);
            notifyText = (TextView) notifyEntry.findViewById(cn.soldalix.ui.R.id.text);
            addHeaderView(v);
        }
    }

    /**
     * Does nothing before addNotifyEntry. A count of 3 shows the entry with the formatted count
     * text, while null or any count of 0 or less hides it.
     */
    public void updateNotifyCount(Context context, Integer count) {
        if (notifyEntry != null) {
            if (count != null && count > 0) {
                notifyEntry.setVisibility(View.VISIBLE);
                if (notifyText != null) {
                    String text = context.getString(R.string.card_message_list_notify_entry_count_text, count);
                    notifyText.setText(text);
                }
            } else {
                notifyEntry.setVisibility(View.GONE);
            }
        }
    }

    public void setClickListener(WindowClickListener l) {
        windowClickListener = l;
    }

    /**
     * Type 0 rows show only the category name; every other type is bound as a tile with a name and
     * an icon.
     */
    protected void bindItem(BaseRVHolderWrapper helper, ContentQueries.GroupAppRecord item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.app_name, item.getAppCategoryName());
                break;
            default:
                helper.setText(R.id.name, item.getName());
                ImageView headerView = helper.getView(cn.soldalix.ui.R.id.icon);
                String avatar = item.getMsgIconNormal();
                if (item instanceof AppEntry) {
                    AppEntry appEntry = (AppEntry) item;
                    // A pressed resource id of 0 means there is no pressed variant, so the plain
                    // resource is loaded instead of a pressed-state selector.
                    if (appEntry.getPressedIconResId() != 0) {
                        headerView.setImageDrawable(
                                StateDrawableUtil.createPressedSelector(context, appEntry.getIconResId()
                                        , appEntry.getPressedIconResId()));
                    } else {
                        ImageLoader.loadObjectImage(context, appEntry.getIconResId(), headerView);
                    }
                } else {
                    // Records that are not AppEntry load their icon remotely from the
                    // msgIconNormal value.
                    String heard = item.getMsgIconNormal();
                    if (headerView.isSelected()) {
                        imageLoadHelper.displayImage(headerView, avatar, heard);
                    } else {
                        imageLoadHelper.displayImage(headerView, avatar, heard);
                    }
                }

                break;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new BaseRVHolderWrapper(view);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindItem((BaseRVHolderWrapper) baseViewHolder, (ContentQueries.GroupAppRecord) item);
    }

    @Override
    public void onClick(View v) {
        // Only the window id is handled, and nothing happens while no listener is set.
        switch (v.getId()) {
            case R.id.window:
                if (windowClickListener != null) {
                    windowClickListener.onWindowClick(v);
                }
                break;

        }
    }


    public interface WindowClickListener {
        void onWindowClick(View v);
    }

}
