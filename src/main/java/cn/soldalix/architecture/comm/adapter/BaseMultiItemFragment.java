/*
 * A list fragment base class that lets subclasses declare view types and bind rows without writing
 * their own adapter. onCreate makes an empty type map. onViewCreated sets the layout manager, lets
 * onInitTypes fill the map, then builds the adapter, whose constructor copies each type-to-layout
 * pair, so types must be added in onInitTypes and not later. Each row's binding comes back to the
 * fragment's bind method through the ItemBinder listener, and item clicks go to onItemClick.
 */
package cn.soldalix.architecture.comm.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class BaseMultiItemFragment<T extends MultiItemEntity> extends BaseRecyclerViewFragment implements ItemBinder<T, BaseViewHolder>,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Keys are item view types and values are layout resource ids stored as Integer; the adapter
     * constructor casts them back.
     */
    private SparseArray types;

    /**
     * Override to put type-to-layout pairs into types; it runs once per onViewCreated, before the
     * adapter exists. By default no types are registered.
     */
    protected void onInitTypes(SparseArray types) {

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        types = new SparseArray();
    }

    protected BaseMultiItemFragment<T>.MultiItemAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(createLayoutManager());
        onInitTypes(types);
        // The cast requires any override of createAdapter to return a MultiItemAdapter.
        adapter = (MultiItemAdapter) createAdapter();
        adapter.setListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /** A row was tapped. */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /** Inflates a header row above the list and returns it. */
    protected View addHeaderLayout(int layoutId) {
        // adapter is only assigned in onViewCreated, so this must not be called before then.
        View header = LayoutInflater.from(getActivity()).inflate(layoutId, recyclerView, false);
        adapter.addHeaderView(header);
        return header;
    }

    protected RecyclerView.Adapter createAdapter() {
        return new MultiItemAdapter(null);
    }

    /**
     * Does nothing by default; subclasses fill each row here.
     */
    @Override
    public void bind(BaseViewHolder viewHolder, T item) {
    }

    protected class MultiItemAdapter extends BaseMultiItemQuickAdapter {

        private ItemBinder<T, BaseRVHolderWrapper> listener;

        /**
         * Type registration happens only here, so entries added to types after the adapter is
         * built are not seen.
         */
        public MultiItemAdapter(List<T> data) {
            super(data);
            for (int i = 0; i < types.size(); i++) {
                int key = types.keyAt(i);
                addItemType(key, (Integer) types.get(key));
            }
        }

        public void setListener(ItemBinder l) {
            this.listener = l;
        }

        /** Rows are bound through BaseRVHolderWrapper (see convert). */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BaseRVHolderWrapper(view);
        }

        protected void bindItem(BaseRVHolderWrapper helper, T item) {
            // Without a listener, rows are left unbound.
            if (listener != null) {
                listener.bind(helper, item);
            }

        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            bindItem((BaseRVHolderWrapper) baseViewHolder, (T) item);
        }

    }


}
