/*
 * Shows a seat grid in a RecyclerView. setSeats lays the given relations into a rows-by-columns
 * grid, fills each empty cell with a blank GroupRelationInfo that carries its row and column, and
 * hands the flat list to the inner SeatAdapter. The adapter binds the name, remark, selection
 * marker and an unusual-state background for each cell. The other public methods work by list
 * index or by object on that same adapter data, so setSeats must run first; before it, getDatas
 * returns null. A SeatStateListener set beforehand is told after each setSeats whether no relation
 * landed in the grid.
 */
package cn.soldalix.groups.ui.view.seat;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SeatView extends RecyclerView {

    private SeatAdapter seatAdapter;
    private List<GroupRelationInfo> seatList;
    /**
     * Only setSeats notifies this listener, so it must be set before that call to hear about a
     * layout.
     */
    SeatStateListener seatInfoListener;
    /**
     * Read only when a cell is bound; after changing it, call refresh so that existing cells
     * rebind.
     */
    private boolean supportRemark;
    private int seatCount;//初始化的时候最后一个元素顶边

    public SeatView(Context context) {
        this(context, null);
    }

    public SeatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        initAdapter();
        // The pixel sizes are computed once, when the decoration is built. Positions 0 to
        // seatCount-1 are grid seats and each gets 5dp on every side. The position equal to
        // seatCount, the first one past the grid (24 for the default 6x4 grid), gets only a 40dp
        // top gap.
        addItemDecoration(new ItemDecoration() {
            int edgeSpacing = KeyboardUtils.dpToPx(getContext(), 5);
            int topOffset = KeyboardUtils.dpToPx(getContext(), 40);
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                if(itemPosition == seatCount) {
                    outRect.top = topOffset;
                    Log.d("SeatView", "getItemOffsets: " + itemPosition);
                } else {
                    outRect.bottom = edgeSpacing;
                    outRect.top = edgeSpacing;
                    outRect.left = edgeSpacing;
                    outRect.right = edgeSpacing;
                }
            }
        });
    }

    private void initAdapter() {
        seatAdapter = new SeatAdapter();
        seatAdapter.openLoadAnimation();
    }

    public void refresh(){
        seatAdapter.notifyDataSetChanged();
    }

    /**
     * 设置座位
     */
    public void setSeats(int rowCount, int columnCount, List<GroupRelationInfo> relations) {
        // Zero dimensions fall back to a 6-row, 4-column grid, so passing 0 and 0 gives 24 seats.
        if(rowCount == 0) {
            rowCount = 6;
        }
        if(columnCount == 0) {
            columnCount = 4;
        }
        seatCount = rowCount * columnCount;
        List<GroupRelationInfo> seats = new ArrayList<>(seatCount);

        GroupRelationInfo[][] seatNumber = new GroupRelationInfo[rowCount][columnCount];
        for(GroupRelationInfo relation :relations) {
            // 获取横纵坐标
            int column = relation.getColumn();
            int row = relation.getRow();
            // Rows and columns are 1-based, and 0 in either marks a relation as unplaced, so it is
            // skipped. A later relation with the same row and column overwrites an earlier one. A
            // value beyond the grid, or a negative one, throws ArrayIndexOutOfBoundsException.
            if(column != 0 && row != 0) {
                FileLogger.logDebug("hhh", rowCount + "," + row + "," + column);
                // Rows are stored flipped: with 6 rows, row 1 goes to array row 5 and row 6 goes
                // to array row 0.
                seatNumber[rowCount - 1 - (row - 1)][column - 1] = relation;
            }
        }

        // row, column 从零开始 用于直接赋值
        int rowNumber = 0;
        boolean hasNoSeat = true;
        // Walks the array rows from last to first, so the list starts with row 1. For a 6x4 grid,
        // row 1 column 2 lands at index 1 and row 6 fills indices 20 to 23. This loop counts
        // rowCount down to 0; only columnCount is read after it.
        while (rowCount > 0) {

            for (int columnNumber = 0; columnNumber < columnCount; columnNumber++) {
                GroupRelationInfo index = seatNumber[rowCount - 1][columnNumber];
                if (index == null) {
                    // rowNumber counts up from 0 while the array row counts down, so a
                    // placeholder's row matches the seat row it stands in.
                    index = new GroupRelationInfo();
                    index.setRow(rowNumber + 1);
                    index.setColumn(columnNumber + 1);
                } else {
                    // hasNoSeat stays true when no placed relation fell into the grid, including
                    // when relations is empty.
                    hasNoSeat = false;
                }
                seats.add(index);
            }
            rowCount--;
            rowNumber++;

        }

        seatList = seats;
        seatAdapter.setNewData(seatList);
        // The reverse layout draws index 0 at the bottom, so row 1 appears as the bottom row. The
        // layout manager and the adapter are replaced on every call.
        setLayoutManager(new GridLayoutManager(getContext(), columnCount, GridLayoutManager.VERTICAL, true));
        setAdapter(seatAdapter);
        if (seatInfoListener != null) {
            seatInfoListener.onSeatStateChanged(hasNoSeat);
        }
    }

    public void updateSeat(int index, GroupRelationInfo info) {
        seatAdapter.setData(index, info);
    }

    public void removeSeat(GroupRelationInfo info) {
        // Matches by reference, not by equals, and only rebinds each matching cell; the entry
        // itself stays in the list.
        if (Utility.isNotEmpty(seatList)) {
            for (int i = 0; i < seatList.size(); i++) {
                if (seatList.get(i) == info) {
                    refreshItem(i);
                }
            }
        }
    }

    public void resetSeat(GroupRelationInfo info) {
        List<GroupRelationInfo> relations = seatAdapter.getData();
        if (relations != null) {
            int index = 0;
            for (GroupRelationInfo relation : relations) {
                // Compares with equals and replaces only the first match, with a blank seat that
                // keeps the same row and column.
                if (relation.equals(info)) {
                    GroupRelationInfo newInfo = new GroupRelationInfo();
                    newInfo.setRow(info.getRow());
                    newInfo.setColumn(info.getColumn());
                    seatAdapter.setData(index, newInfo);
                    return;

                }
                index++;
            }
        }
    }


    /**
     * Null until setSeats has run.
     */
    public List<GroupRelationInfo> getDatas() {
        return seatList;
    }

    public void refreshItem(int index) {
        seatAdapter.notifyItemChanged(index);
    }

    public GroupRelationInfo getSeat(int index) {
        return seatAdapter.getItem(index);
    }

    public void setOnItemClick(BaseQuickAdapter.OnItemClickListener listener) {
        seatAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClick(BaseQuickAdapter.OnItemLongClickListener listener) {
        seatAdapter.setOnItemLongClickListener(listener);
    }

    public void setSeatInfoListener(SeatStateListener seatInfoListener) {
        this.seatInfoListener = seatInfoListener;
    }

    public void setSupportRemark(boolean supportRemark) {
        this.supportRemark = supportRemark;
    }

    // 某个座位的相应状态回调
    public interface SeatStateListener {
        void onSeatStateChanged(boolean hasNoSeat);
    }

    public class SeatAdapter extends BaseQuickAdapter<GroupRelationInfo, SeatHolder> {

        public SeatAdapter() {
            super(R.layout.seat_item);
        }

        @Override
        protected void convert(SeatHolder helper, GroupRelationInfo item) {
            bindSeat(helper, item);
        }

        protected void bindSeat(SeatHolder holder, GroupRelationInfo item) {
            // A null item gets the normal background and cleared texts; its remark is set to GONE
            // and its selection marker to INVISIBLE.
            holder.setBackgroundRes(R.id.item, item != null && item.getIsUnusual() ? R.drawable.bg_seat_unusual : R.drawable.bg_seat_normal);
            if (item == null) {
                holder.setText(R.id.remark, "");
                holder.setText(R.id.name, "");
                holder.setGone(R.id.remark, false);
                holder.setVisible(R.id.select, false);
            } else {
                holder.setText(R.id.remark, StringUtils.nullToEmpty(item.getRemark()));
                holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
                // setGone shows the remark only while supportRemark is true; otherwise the remark
                // is removed from layout with GONE.
                holder.setGone(R.id.remark, supportRemark);
                holder.setVisible(R.id.select, item.isSelected());
            }
        }
    }

    public static class SeatHolder extends BaseViewHolder {

        public SeatHolder(View view) {
            super(view);
        }
    }

}
