/*
 * Draggable list built on the BaseQuickAdapter library. getAdapter creates a single DragAdapter on
 * first use, and onViewCreated wires it to an ItemTouchHelper and to the base class's
 * recyclerView. The adapter's convert casts each holder to BaseRVHolderWrapper and hands it to
 * bindItem, which calls onBindItem, the hook subclasses fill. The fragment is the adapter's drag
 * listener, and its start, move and end hooks are empty.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.List;

/**
 * A list whose rows are sorted by dragging: each row ({@link #getItemLayoutId()}) is dragged by
 * its handle ({@link #getDragViewId()}) and bound by {@link #bindItem}.
 */
public abstract class DraggableListFragment<T> extends BaseRecyclerViewFragment implements OnItemDragListener {

    protected DragAdapter adapter;

    protected abstract int getItemLayoutId();

    protected abstract int getDragViewId();

    /** The adapter of the rows. */
    public DragAdapter getAdapter() {
        if (adapter == null) {
            // Starts with no data list, which the library replaces with an empty one; rows are set
            // on the adapter later.
            adapter = new DragAdapter(getItemLayoutId(), null);
        }
        return adapter;
    }

    public void bindItem(BaseRVHolderWrapper holder, T item) {
        onBindItem(holder, item);
    }

    public void onBindItem(BaseRVHolderWrapper holder, T item) {
    }

    /** Adjusts the drag callback (e.g. the directions rows move in). */
    protected void configureDragCallback(ItemDragAndSwipeCallback callback) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DragAdapter dragAdapter = getAdapter();
        // The callback is created before configureDragCallback so a subclass can adjust it, and it
        // must be adjusted before the ItemTouchHelper wraps it.
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(dragAdapter);
        configureDragCallback(callback);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // With false, a drag starts from a touch on the handle view rather than from a long press
        // on the row.
        dragAdapter.enableDragItem(touchHelper, getDragViewId(), false);
        dragAdapter.setOnItemDragListener(this);
        // The layout manager is set before the adapter, so the list can lay out as soon as rows
        // arrive.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(dragAdapter);
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    /** Binds each row through {@link #bindItem}. */
    protected class DragAdapter extends BaseItemDraggableAdapter<T, BaseViewHolder> {

        public DragAdapter(int layoutResId, List<T> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Every holder is created as a BaseRVHolderWrapper, which is what makes the cast in
            // convert hold.
            return new BaseRVHolderWrapper(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, T item) {
            bindItem((BaseRVHolderWrapper) holder, item);
        }
    }
}
