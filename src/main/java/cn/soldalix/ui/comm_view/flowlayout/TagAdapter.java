package cn.soldalix.ui.comm_view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * The tags a {@link TagFlowLayout} shows: one view per data item.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** The view of the tag at the position; by default {@link #createTagView}. */
    public View getView(FlowLayout parent, int position, T t) {
        return createTagView(parent, position, t);
    }

    public View createTagView(FlowLayout parent, int position, T t) {
        return null;
    }
}
