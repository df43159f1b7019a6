/*
 * Supplies an item touch callback that allows no gestures: getMovementFlags returns 0 for every
 * item, so no drag or swipe starts, onMove refuses any move and onSwiped does nothing.
 */
package cn.soldalix.groups.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback2 extends ItemTouchHelper.Callback {
	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return 0;
	}
}
