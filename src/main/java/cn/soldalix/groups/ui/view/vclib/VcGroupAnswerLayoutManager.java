/*
 * A flow layout manager that also treats the item at selectedPosition as overflowing its row; -1,
 * the starting value, turns this off.
 */
package cn.soldalix.groups.ui.view.vclib;

import cn.soldalix.groups.ui.view.layoutmananger.FlowLayoutManager;

public class VcGroupAnswerLayoutManager extends FlowLayoutManager {

    private int selectedPosition = -1;

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    protected boolean wouldOverflow(int start, int end, int position) {
        return super.wouldOverflow(start, end, position) ||
                (selectedPosition != -1 && selectedPosition == position);
    }
}
