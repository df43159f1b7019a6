/*
 * Extends the quick-adapter BaseViewHolder with a public viewType field; adapters here create and
 * cast to it.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class BaseRVHolderWrapper extends BaseViewHolder {

    public int viewType;

    public BaseRVHolderWrapper(View view) {
        super(view);
    }
}
