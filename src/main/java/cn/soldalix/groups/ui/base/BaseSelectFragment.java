/*
 * Builds a selection list on BaseListFragment3 whose adapter tells header rows from plain rows by
 * looking at each row's data. isSectionItem is the single test: getDefItemViewType uses it to pick
 * the section layout, and convert uses it to send header rows to bindSection. All other rows keep
 * the wrapper's default view type and binding. Turning isSectionEnabled off makes every row a
 * plain item.
 */
package cn.soldalix.groups.ui.base;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapterWrapper;

/**
 * A list screen where the user picks rows of type T and confirms with the title bar's tick
 * (onLeftButtonClick). Rows may stand under section headers: a row that is a MultiItemEntity of
 * type SECTION_TYPE is drawn with the section layout and bound by
 * bindSection/bindSectionHeader/convertSection.
 */
public abstract class BaseSelectFragment<T> extends BaseListFragment3<T> {

    /** Item type of a section header row. */
    public static final int SECTION_TYPE = 1;

    /** Whether the list draws section header rows; a screen without sections may say false. */
    protected boolean isSectionEnabled() {
        // Returning false makes isSectionItem false for every row.
        return true;
    }

    protected int getSectionLayout() {
        return R.layout.list_section_item;
    }

    protected boolean isSectionItem(Object item) {
        // All three conditions must hold. Example: a MultiItemEntity row of type 1 is a header,
        // and one of type 0, or a row that is not a MultiItemEntity, is an item.
        return isSectionEnabled() && item instanceof MultiItemEntity
                && ((MultiItemEntity) item).getItemType() == SECTION_TYPE;
    }

    /** Binds a section header row; by default hands it to bindSectionHeader, then convertSection. */
    public void bindSection(BaseRVHolderWrapper holder, T item) {
        // Header binding runs through bindSection, then bindSectionHeader, then convertSection,
        // which does nothing by default.
        bindSectionHeader(holder, item);
    }

    public void bindSectionHeader(BaseRVHolderWrapper holder, T item) {
        convertSection(holder, item);
    }

    public void convertSection(BaseRVHolderWrapper holder, T item) {
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // Replaces the list's adapter with one that also draws header rows.
        return new SectionAdapter();
    }

    /** The rows' adapter: section header rows in the section layout, the others as items. */
    private class SectionAdapter extends SimpleAdapterWrapper<T> {

        SectionAdapter() {
            // Starts with no data; the row layout comes from getItemLayout, which by default is
            // the preference row of BaseListFragment3.
            super(getItemLayout(), null);
        }

        @Override
        protected int getDefItemViewType(int position) {
            // Header rows get SECTION_TYPE; the rest keep the default type, so
            // onCreateDefViewHolder can pick a layout by type alone.
            return isSectionItem(getItem(position)) ? SECTION_TYPE : super.getDefItemViewType(position);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == SECTION_TYPE) {
                // Header rows are inflated from getSectionLayout() instead of the item layout.
                return createBaseViewHolder(parent, getSectionLayout());
            }
            return super.onCreateDefViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            if (isSectionItem(item)) {
                // The cast to T is unchecked; isSectionItem has already shown that the row is a
                // header.
                bindSection((BaseRVHolderWrapper) holder, (T) item);
            } else {
                // Plain rows keep SimpleAdapterWrapper's own binding.
                super.convert(holder, item);
            }
        }
    }
}
