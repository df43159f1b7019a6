/*
 * Shows the picker's users in a grid whose column count follows the classroom, sorted by row and
 * then by column. setSeatSize may be called before or after the view exists. The count is kept in
 * a field and applied either at once or in onViewCreated. updateList sorts a copy, so the shared
 * list keeps its order.
 */
package cn.soldalix.groups.ui.userselect.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The "by seat" page of the user picker: the students laid out as the classroom's seats, row by
 * row, as many columns as the room has.
 */
public class SeatSelectFragment extends UserListFragment {

    /**
     * Stays 1 until setSeatSize is called, so the grid starts with one column.
     */
    private int columns = 1;

    /** The classroom's rows and columns. */
    public void setSeatSize(int rows, int columns) {
        // The rows are not used. A column count of 0 or less becomes 1, because GridLayoutManager
        // needs at least one span.
        this.columns = Math.max(1, columns);
        View view = getView();
        // Before the view exists the value is only stored, and onViewCreated applies it later.
        if (view != null) {
            applyColumns(view);
        }
    }

    private void applyColumns(View view) {
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycle_view);
        if (list != null) {
            // Each call replaces the old layout manager with a new one.
            list.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyColumns(view);
    }

    /** Shows a sorted copy; the list itself is shared with the other pages. */
    @Override
    public void updateList(List<GroupRelationInfo> is) {
        if (is != null) {
            is = new ArrayList<>(is);
            Collections.sort(is, new Comparator<GroupRelationInfo>() {
                @Override
                public int compare(GroupRelationInfo a, GroupRelationInfo b) {
                    int byRow = compareNullable(a.getRow(), b.getRow());
                    return byRow != 0 ? byRow : compareNullable(a.getColumn(), b.getColumn());
                }
            });
        }
        super.updateList(is);
    }

    private static int compareNullable(Integer x, Integer y) {
        if (x == null || y == null) {
            // Missing rows or columns sort last. Seats (2,1), (null,0) and (1,3) come out as
            // (1,3), (2,1), (null,0).
            return x == null ? (y == null ? 0 : 1) : -1;
        }
        return x.compareTo(y);
    }
}
