/*
 * Contract for filling a view holder K from one item T.
 */
package cn.soldalix.architecture.comm.adapter;

import com.chad.library.adapter.base.BaseViewHolder;

public interface ItemBinder<T,K extends BaseViewHolder> {
    void bind(K holder,T item);
}
