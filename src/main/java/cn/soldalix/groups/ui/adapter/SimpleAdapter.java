/*
 * Base single-layout RecyclerView adapter whose rows are held by BaseRVHolderWrapper and, by
 * default, bound by handing each item to an ItemBindListener. The library's convert and
 * convertPayloads calls are cast down to typed overloads that subclasses can override instead of
 * setting a listener.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.annotation.Nullable;

import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class SimpleAdapter<T> extends BaseQuickAdapter {

    private ItemBindListener<T> listener;

    /**
     * Last list passed to setData, kept even when it was empty.
     */
    protected List<T> data;

    public SimpleAdapter(int layoutResId) {
        super(layoutResId);
    }

    public SimpleAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    protected void convertItem(BaseRVHolderWrapper helper, T item) {
        // With no listener set, rows are left as inflated.
        if (listener != null) {
            listener.bindItem(helper, item);
        }
    }

    public void setListener(ItemBindListener<T> listener) {
        this.listener = listener;
    }

    public interface ItemBindListener<T> {
        void bindItem(BaseRVHolderWrapper helper, T item);
    }


    public void setData(List<T> allBeanList) {
        this.data = allBeanList;
        // Only a list that Utility.isNotEmpty accepts replaces the shown rows; the field keeps
        // whatever was passed.
        if (Utility.isNotEmpty(data)) {
            setNewData(data);
        }
    }

    /** Rows are held by BaseRVHolderWrapper, which convert hands to the bind listener. */
    @Override
    protected BaseViewHolder createBaseViewHolder(android.view.View view) {
        return new BaseRVHolderWrapper(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        convert((BaseRVHolderWrapper) holder, (T) item);
    }

    @Override
    protected void convertPayloads(BaseViewHolder holder, Object item, List payloads) {
        convertPayloads((BaseRVHolderWrapper) holder, (T) item, (List<Object>) payloads);
    }

    /** Rebinds part of one row for the payloads; nothing by default. */
    protected void convertPayloads(BaseRVHolderWrapper holder, T item, List<Object> payloads) {
    }

    /** Binds one row; by default hands it to convertItem. */
    protected void convert(BaseRVHolderWrapper holder, T item) {
        convertItem(holder, item);
    }
}
