/*
 * Adapts ItemTouchHelper to a DragListener: a long press starts a drag in any of four directions,
 * swiping is off, and each move and the end of a drag are passed to the listener. The listener is
 * used by every callback, so it has to be non-null.
 */
package cn.soldalix.groups.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private DragListener listener;

    public ItemTouchCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Called when the drag ends, which gives the listener one point to act on the final order.
        listener.onClearView(recyclerView,viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags cover all four directions and the swipe flags are 0, which matches
        // isItemViewSwipeEnabled returning false.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        //得到当拖拽的viewHolder的Position
        int fromPosition = source.getAdapterPosition();
        //拿到当前拖拽到的item的Position
        int toPosition = target.getAdapterPosition();
        // Positions can be NO_POSITION (-1) if the adapter changed during layout. Returning true
        // tells ItemTouchHelper that the item now sits at the target's position, so the listener
        // moves it in its adapter to stay in step.
        listener.onDragMove(recyclerView,source,target,fromPosition,toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public interface DragListener {
        void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
        void onDragMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int fromPosition, int toPosition);
    }
}
