/*
 * Spreads a list of entries over pages of grids that swipe sideways, and reports a tap on any
 * entry to one listener. fillGrids cuts the list into page-sized slices and hands each slice to a
 * GridAdapter. Each adapter sits on a PanelOptimizedGridView that is reused from an earlier call
 * or newly inflated, and the grids become pages served by EntryPagerAdapter. GridAdapter reads
 * each entry's key, label, icon and image urls only through the ValueGetter. So setValueGetter,
 * and setMessageType if one entry should show as selected, belong before setList or fillGrids. The
 * look setters only reach grids and cells built after they are called.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class AppsEntryViewPager extends ViewPager implements AdapterView.OnItemClickListener {

    /**
     * Reads what a grid cell shows from one entry of the list. A non-zero getIconRes takes
     * precedence over both image urls.
     */
    public interface ValueGetter<T> {
        String getKey(T item);
        String getLabel(T item);
        String getSelectedImageUrl(T item);
        String getImageUrl(T item);
        int getIconRes(T item);
    }

    public interface OnAppClickListener {
        void onAppClick(AppsEntryViewPager parent, GridView parentView, View v, int position, Object item);
    }

    /**
     * Serves the grids built by fillGrids as pages. A page is never removed in destroyItem, so
     * instantiateItem only adds a page that has no parent yet. It returns the view itself as the
     * key that isViewFromObject matches.
     */
    private class EntryPagerAdapter extends PagerAdapter {

        private ArrayList<View> pages;

        public void setPages(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null page list, as left by an empty fillGrids, means no pages.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object obj) {
            // pages are kept attached and reused
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            View view = pages.get(position);
            if (view.getParent() == null) {
                parent.addView(view);
            }
            return view;
        }
    }

    /**
     * Binds one page's slice of entries to its grid cells. Each cell keeps its icon and name views
     * in a ViewHolder stored as the cell's tag.
     */
    private class GridAdapter extends BaseAdapter {

        class ViewHolder {
            public ImageView icon;
            public TextView name;
        }

        private Object[] items;
        private LayoutInflater inflater;
        private ImageLoadHelper imageLoader;
        private ValueGetter valueGetter;
        /**
         * Key of the entry to show as selected; null or empty leaves the icons' selection as it
         * is.
         */
        private String filter;

        public GridAdapter(Context context, LayoutInflater inflater) {
            imageLoader = ImageLoadHelper.getInstance(context);
            this.inflater = inflater;
        }

        private void setFilter(String filter) {
            this.filter = filter;
        }

        public void setItems(Object[] items, ValueGetter valueGetter) {
            this.items = items;
            this.valueGetter = valueGetter;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;

            if (convertView == null) {
                // The cell layout is read from the outer gridItemRes each time a cell is inflated,
                // so setAppsEntryGridItem affects only cells inflated afterwards.
                view = inflater.inflate(gridItemRes, viewGroup, false);
                holder = new ViewHolder();
                view.setTag(holder);

                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            PanelOptimizedGridView gridView = (PanelOptimizedGridView) viewGroup;
            // While the grid reports isMeasuring, cells are returned without data, so measuring
            // passes only size them.
            if (!gridView.isMeasuring()) {
                Object item = getItem(i);
                // With a filter set, an icon is selected and focusable exactly when its entry's
                // key equals the filter, and every other icon on the page is cleared.
                if (!StringUtils.isEmpty(filter)) {
                    String key = valueGetter.getKey(item);
                    if (StringUtils.nullSafeEquals(filter, key)) {
                        holder.icon.setFocusable(true);
                        holder.icon.setSelected(true);
                    } else {
                        holder.icon.setFocusable(false);
                        holder.icon.setSelected(false);
                    }
                }

                int iconRes = valueGetter.getIconRes(item);
                // A non-zero resource id wins over the urls. imageLoader.cancelDisplay is called
                // on the recycled icon before the resource is set.
                if (iconRes != 0) {
                    imageLoader.cancelDisplay(holder.icon);
                    holder.icon.setImageResource(iconRes);
                } else {
                    String imageUrl = valueGetter.getImageUrl(item);
                    String small = valueGetter.getSelectedImageUrl(item);
                    // A selected icon passes the selected-image url as both arguments; otherwise
                    // the plain url goes first and the selected one second.
                    if (holder.icon.isSelected()) {
                        imageLoader.displayImage(holder.icon, small, small);
                    } else {
                        imageLoader.displayImage(holder.icon, imageUrl, small);
                    }
                }

                holder.name.setText(StringUtils.nullToEmpty(valueGetter.getLabel(item)));
            }

            return view;
        }
    }

    /**
     * Shared by every pager. pageSize gives the items per page when a pager has no page size of
     * its own. columnCount divides the page size to give the grid's column count: 10 / 2 = 5
     * columns.
     */
    public static int pageSize = 10;
    public static int columnCount = 2;

    private LayoutInflater inflater;
    private ArrayList<GridView> gridViews;
    private ValueGetter valueGetter;
    private OnAppClickListener onAppClickListener;
    private EntryPagerAdapter pagerAdapter;

    private String messageType;

    // Per-pager look set by setPageSize/setGridBg/setVerticalSpacingOrigin/setAppsEntryGridItem;
    // a page size of 0 uses the shared pageSize.
    private int pagerPageSize;
    private int gridBgRes;
    private int verticalSpacingRes = R.dimen.apps_entry_panel_grid_vertical_spacing;
    private int gridItemRes = R.layout.apps_entry_grid_item;

    public AppsEntryViewPager(Context context) {
        super(context);
    }

    public AppsEntryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the pages from list. With a null or empty list, no pages are built and the adapter
     * gets null, so the pager has no pages. Grids made earlier stay in gridViews for later calls.
     * layoutRes, limit and maxLines only matter when a grid has to be inflated.
     */
    public synchronized void fillGrids(ArrayList list, int layoutRes,
                                   boolean limit, int maxLines) {
        ArrayList<View> pages = null;
        if (list != null && !list.isEmpty()) {
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            if (gridViews == null) {
                gridViews = new ArrayList<GridView>();
            }

            pages = new ArrayList<View>();
            int size = list.size();
            int pageSize = pagerPageSize > 0 ? pagerPageSize : AppsEntryViewPager.pageSize;
            // Example: 23 entries with a page size of 10 give ceil(2.3) = 3 pages. Pages 0 and 1
            // copy 10 entries from offsets 0 and 10, and the last page copies 23 - 20 = 3 from
            // offset 20.
            int pageCount = (int) Math.ceil((float) size / pageSize);
            Object[] array = list.toArray();
            for (int i = 0; i < pageCount; i++) {
                int l = i == pageCount - 1 ? size - (pageSize * i) : pageSize;
                Object[] subset = new Object[l];
                System.arraycopy(array, pageSize * i, subset, 0, subset.length);

                GridView gridView;
                // Grids from earlier calls are reused by page index and keep their background,
                // column count and line limit. Only newly inflated grids pick up the current
                // settings.
                if (i < gridViews.size()) {
                    gridView = gridViews.get(i);
                } else {
                    PanelOptimizedGridView po = (PanelOptimizedGridView) inflater.inflate(layoutRes, this, false);
                    if (gridBgRes != 0) {
                        po.setBackgroundResource(gridBgRes);
                    }
                    gridView = po;
                    po.setNumColumns(pageSize / columnCount);
                    if (limit) {
                        po.setMaxLines(maxLines);
                        // With limit set, the grid gets maxLines rows and the row spacing from
                        // verticalSpacingRes in pixels before applyMaxLines applies them.
                        po.setVerticalSpacingOrigin(getResources().getDimensionPixelOffset(verticalSpacingRes));
                        po.applyMaxLines();
                    }
                    // Every grid reports taps to this pager, which forwards them in onItemClick.
                    gridView.setOnItemClickListener(this);

                    gridViews.add(gridView);
                }

                GridAdapter adapter = (GridAdapter) gridView.getAdapter();
                if (adapter == null) {
                    adapter = new GridAdapter(getContext(), inflater);
                    adapter.setItems(subset, valueGetter);
                    // A non-empty messageType is pushed to the adapter; an empty one leaves a
                    // reused adapter's earlier filter in place.
                    if (!StringUtils.isEmpty(messageType)) {
                        adapter.setFilter(messageType);
                    }
                    gridView.setAdapter(adapter);
                } else {
                    if (!StringUtils.isEmpty(messageType)) {
                        adapter.setFilter(messageType);
                    }
                    // Filter and items are both set before notifyDataSetChanged, so the redraw
                    // uses the new slice and the new filter together.
                    adapter.setItems(subset, valueGetter);
                    adapter.notifyDataSetChanged();
                }
                pages.add(gridView);
            }

        }

        if (pagerAdapter == null) {
            pagerAdapter = new EntryPagerAdapter();
        }
        pagerAdapter.setPages(pages);
        // The pager is given the adapter again on every call, after the page list has been
        // swapped, so it builds its pages from that list.
        setAdapter(pagerAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onAppClickListener != null) {
            // The entry comes from the tapped grid's own adapter slice, so position counts within
            // that page: position 2 on the second page of 10 is list entry 12.
            onAppClickListener.onAppClick(this, (GridView) parent, view, position, parent.getItemAtPosition(position));
        }
    }

    public synchronized void setList(ArrayList list) {
        // Uses the standard grid layout with the line limit on, passing columnCount as the number
        // of lines. With the default values each page shows 5 columns by 2 rows.
        fillGrids(list, R.layout.apps_entry_grid_view, true, columnCount);
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }

    public void setValueGetter(ValueGetter valueGetter) {
        this.valueGetter = valueGetter;
    }

    /** Items per page of this pager, for grids built from now on. */
    public void setPageSize(int pageSize) {
        this.pagerPageSize = pageSize;
    }

    /** Background drawable or colour resource of the page grids built from now on. */
    public void setGridBg(int gridBgRes) {
        this.gridBgRes = gridBgRes;
    }

    /** Dimension resource of the row spacing of the page grids built from now on. */
    public void setVerticalSpacingOrigin(int dimenRes) {
        this.verticalSpacingRes = dimenRes;
    }

    /** Layout of one entry (with R.id.icon and R.id.name) for the entries bound from now on. */
    public void setAppsEntryGridItem(int layoutRes) {
        this.gridItemRes = layoutRes;
    }
}
