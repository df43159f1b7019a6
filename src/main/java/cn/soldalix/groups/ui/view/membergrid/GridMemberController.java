/*
 * Binds a GridView to a member source and adds optional header and footer cells after the member
 * cells. The grid's adapter is a HeaderFooterAdapter wrapping a MemberAdapter: member data, types
 * and views come from the source, while header and footer views are built through this controller,
 * which forwards to the factory set with setOtherItemViewFactory. setFlags and setMembers update
 * the adapters and then notify, which recomputes the cached count that header and footer placement
 * depends on. Clicks are reported with the MemberGrid passed to the constructor.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.soldalix.groups.utils.WrapperAdapter;

/**
 * 网格成员管理
 *
 */
public class GridMemberController extends AbstractMemberGrid
        implements AdapterView.OnItemClickListener, MemberGrid.ItemViewFactory {

    private HeaderFooterAdapter<? extends MemberAdapter> adapter;
    private MemberGrid grid;

    /**
     *
     * 构建一个成员网格管理器
     * @param gridView 承载成员的网格视图
     * @param grid  点击回调中传出的成员网格
     */
    public GridMemberController(GridView gridView, MemberGrid grid) {
        // The adapter gets this controller as its item view factory, so a factory set later takes
        // effect without rebuilding the adapter.
        adapter = createAdapter(gridView);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        this.grid = grid;

    }

    @Override
    public View createView(int position, int viewType, View convertView, LayoutInflater inflater, ViewGroup parent) {
        // A factory must be set with setOtherItemViewFactory before any header or footer cell is
        // drawn; otherwise the null factory is dereferenced here.
        View view = getItemViewFactory().createView(position, viewType, convertView, inflater, parent);
        return view;
    }

    /**
     *   创建特定成员对象适配器
     * @param gridView  网格视图
     * @return 特定成员对象适配器
     */
    protected HeaderFooterAdapter<? extends MemberAdapter> createAdapter(GridView gridView) {
        final Context context = gridView.getContext().getApplicationContext();
        MemberAdapter memberAdapter = new MemberAdapter(context);
        return new HeaderFooterAdapter<MemberAdapter>(context, memberAdapter, this);
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (getOnGridItemClickListener() != null) {
            // For header and footer cells the item is null, because getItem returns data only for
            // types the member adapter supports.
            final int itemViewType = adapter.getItemViewType(position);
            getOnGridItemClickListener().onGridItemClick(grid, position, itemViewType, view, adapter.getItem(position));
        }
    }

    @Override
    public void setFlags(int flags) {
        // Order matters: the base call notifies the flag listener and the source, then the adapter
        // takes the flags, and the notify recomputes the cached count so header and footer
        // positions match the new flags.
        super.setFlags(flags);
        adapter.setFlags(flags);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMembers(MemberSource members) {
        super.setMembers(members);
        MemberAdapter adapter = this.adapter.getMemberAdapter();
        adapter.setSource(members);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Places the header and footer after the wrapped member items, never before, which is why
     * toInnerPosition returns the position unchanged. With 5 members and FLAG_HEADER|FLAG_FOOTER
     * the count is 7: positions 0-4 are members, 5 is the header and 6 the footer; with only
     * FLAG_HEADER the count is 6 and position 5 is the header.
     */
    protected static class HeaderFooterAdapter<T extends MemberAdapter> extends WrapperAdapter {
        private int flags;
        private final Context context;

        private MemberGrid.ItemViewFactory itemViewFactory;
        private LayoutInflater layoutInflater;
        /**
         * -1 means not computed yet; getCount fills it on first use and notifyDataSetChanged
         * recomputes it, so flag or source changes need a notify before the grid sees them.
         */
        private int cachedCount = -1;

        public HeaderFooterAdapter(Context context, T adapter, MemberGrid.ItemViewFactory itemViewFactory) {
            super(adapter);
            this.context = context;
            this.itemViewFactory = itemViewFactory;
            this.layoutInflater = LayoutInflater.from(this.context);
        }

        @SuppressWarnings("unchecked")
        final protected T getMemberAdapter() {
            return (T) super.getWrappedAdapter();
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        protected void setHeaderVisibility(int itemViewType, View view) {
            if (itemViewType == TYPE_HEADER || itemViewType == TYPE_FOOTER) {
                // FLAG_HIDDEN makes header and footer INVISIBLE rather than GONE, so they keep
                // their grid cells.
                view.setVisibility(isHeaderHidden() ? View.INVISIBLE : View.VISIBLE);
            }
        }

        protected int computeCount() {
            int count = super.getCount();
            if (hasHeader()) {
                ++count;
            }
            if (hasFooter()) {
                ++count;
            }
            return count;
        }

        protected int toInnerPosition(int position) {
            return position;
        }

        protected boolean isHeaderHidden() {
            return (this.flags & FLAG_HIDDEN) != 0;
        }

        protected boolean hasHeader() {
            return (this.flags & FLAG_HEADER) != 0;
        }

        protected boolean hasFooter() {
            return (this.flags & FLAG_FOOTER) != 0;
        }

        @Override
        protected Adapter getWrappedAdapter() {
            return getMemberAdapter();
        }

        @Override
        public int getCount() {
            return cachedCount > -1 ? cachedCount : (cachedCount = computeCount());
        }

        @Override
        public Object getItem(int paramInt) {
            int type = getItemViewType(paramInt);
            return getMemberAdapter().isViewTypeSupported(type) ? super.getItem(toInnerPosition(paramInt))
                    : null;
        }

        @Override
        public long getItemId(int paramInt) {
            int type = getItemViewType(paramInt);
            return getMemberAdapter().isViewTypeSupported(type) ? super
                    .getItemId(toInnerPosition(paramInt)) : 0;
        }

        @Override
        public int getItemViewType(int paramInt) {
            // Header and footer are found from cachedCount, so this relies on getCount or
            // notifyDataSetChanged having run; while it is still -1 every position falls through
            // to the member adapter.
            if (paramInt == cachedCount - 1) {
                if (hasFooter()) {
                    return TYPE_FOOTER;
                } else {
                    if (hasHeader()) {
                        return TYPE_HEADER;
                    }
                }
            } else {
                if (paramInt == cachedCount - 2 && hasHeader() && hasFooter()) {
                    return TYPE_HEADER;
                }
            }
            return getMemberAdapter().getItemViewType(toInnerPosition(paramInt));
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            View view = null;
            int itemViewType = getItemViewType(paramInt);
            // Types the member adapter supports are drawn by the source; header and footer types
            // go to the item view factory and then take their visibility from FLAG_HIDDEN.
            if (getMemberAdapter().isViewTypeSupported(itemViewType)) {
                view = super.getView(toInnerPosition(paramInt), paramView, paramViewGroup);
            } else {
                paramView = itemViewFactory.createView(paramInt, itemViewType, paramView,
                        layoutInflater, paramViewGroup);
                setHeaderVisibility(itemViewType, paramView);
                view = paramView;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Three types, 0 to 2, cover header, footer and inner; every item type must stay below
            // this value.
            return MemberGrid.TYPE_CUSTOM;
        }

        @Override
        public void notifyDataSetChanged() {
            cachedCount = computeCount();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Presents a MemberSource as a BaseAdapter; without a source it reports no items and supports
     * only TYPE_INNER.
     */
    public static class MemberAdapter extends BaseAdapter {
        private MemberSource source;
        private int[] viewTypes;
        private LayoutInflater layoutInflater;

        public MemberAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public void setSource(MemberSource source) {
            this.source = source;
        }

        public boolean isViewTypeSupported(int paramInt) {
            if (source != null) {
                if (viewTypes == null) {
                    // The supported types are fetched from the source on first use and reused
                    // afterwards.
                    viewTypes = source.getViewTypes();
                }
                for (int viewType : viewTypes) {
                    if (viewType != paramInt) {
                        continue;
                    }
                    return true;
                }
                return false;
            } else {
                return paramInt == TYPE_INNER;
            }
        }

        @Override
        public int getCount() {
            // Returning 0 without a source means the grid never calls getItem or getView, which
            // use the source directly.
            return (source != null) ? source.getCount() : 0;
        }

        @Override
        public Object getItem(int paramInt) {
            return source.getItem(paramInt);
        }

        @Override
        public long getItemId(int paramInt) {
            return 0;
        }

        @Override
        public int getItemViewType(int paramInt) {
            return source != null ? source.getItemViewType(paramInt) : TYPE_INNER;
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            int position = paramInt;
            View convertView = paramView;
            ViewGroup parent = paramViewGroup;
            return source.getView(convertView, layoutInflater, parent, position);
        }
    }
}
