/*
 * Builds a sectioned preference list whose row texts and types come from caller-supplied providers
 * queried by position. The row count comes from the list given to setItems. Type 0 rows show a
 * section title; other rows show a key text, an optional subtitle and an arrow. The base class
 * then adds the dividers.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;

public class PreferenceAdapter extends SectionedListAdapter {
    private int itemLayout = R.layout.pref_item;

    /**
     * Providers must be set before the first getView: the title provider is read for both row
     * types, and the subtitle provider whenever showSubtitle is on.
     */
    protected TitleProvider titleProvider;
    protected SubtitleProvider subtitleProvider;
    private VisibilityProvider visibilityProvider;
    private ViewTypeProvider viewTypeProvider;

    private LayoutInflater inflater;
    private boolean showSubtitle = true;

    public interface VisibilityProvider {
        boolean isVisible(int position);
    }

    public interface ViewTypeProvider {
        int getViewType(int position);
    }

    public interface TitleProvider {
        String getTitle(int position);
    }

    public interface SubtitleProvider {
        String getSubtitle(int position);
    }

    public PreferenceAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // The last row has no divider: this turns off the base class's last divider, and
        // getDividerRes also forces none at the end.
        setShowLastDivider(false);
    }

    @Override
    protected int getDividerRes(int position, boolean showDivider) {
        final int count = getCount();
        return position == count - 1 ? R.drawable.bg_pref_item_divider_none :
                super.getDividerRes(position, showDivider);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
        View v = convertView;
        switch (viewType) {
            case 0:
                SectionHeaderHolder sectionHolder;
                if (v == null) {
                    v = inflater.inflate(R.layout.list_section_item, parent, false);
                    sectionHolder = new SectionHeaderHolder();
                    sectionHolder.bindViews(v);
                    v.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionHeaderHolder) v.getTag();
                }
                sectionHolder.sectionTitleText.setText(titleProvider.getTitle(position));

                break;
            case 1:
                ItemViewHolder itemHolder;

                if (v == null) {
                    // itemLayout must contain the child views that ItemViewHolder binds; changing
                    // it affects only rows inflated later.
                    v = inflater.inflate(itemLayout, parent, false);
                    itemHolder = new ItemViewHolder();
                    itemHolder.bindViews(v);
                    v.setTag(itemHolder);
                } else {
                    itemHolder = (ItemViewHolder) v.getTag();
                }
                itemHolder.keyText.setText(titleProvider.getTitle(position));
                // With showSubtitle off, the value text is not written and keeps its layout or
                // recycled content.
                if (showSubtitle) {
                    itemHolder.valueText.setText(subtitleProvider.getSubtitle(position));
                }

                // Without a visibility provider, the arrow keeps its layout or recycled
                // visibility.
                if (visibilityProvider != null) {
                    itemHolder.arrowIcon.setVisibility(visibilityProvider.isVisible(position) ? View.VISIBLE : View.GONE);
                }
                break;
        }
        return v;
    }

    public void setVisibilityProvider(VisibilityProvider provider) {
        visibilityProvider = provider;
    }

    public void setViewTypeProvider(ViewTypeProvider provider) {
        viewTypeProvider = provider;
    }

    public void setTitleProvider(TitleProvider titleProvider) {
        this.titleProvider = titleProvider;
    }

    public void setSubtitleProvider(SubtitleProvider subtitleProvider) {
        this.subtitleProvider = subtitleProvider;
    }

    public void setShowSubtitle(boolean show) {
        showSubtitle = show;
    }

    public void setItemLayout(int layout) {
        itemLayout = layout;
    }

    @Override
    public int getItemViewType(int position) {
        // Any provider value other than 0 is folded to 1, which keeps types inside the two the
        // base class declares; for example, 3 becomes a normal row. Without a provider, every row
        // is a normal row.
        int type = viewTypeProvider != null ? viewTypeProvider.getViewType(position) : 1;
        return type == 0 ? 0 : 1;
    }
}
