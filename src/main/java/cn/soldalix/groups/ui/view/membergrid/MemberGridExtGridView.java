/*
 * GridView that acts as a MemberGrid by forwarding every MemberGrid call to a GridMemberController
 * built on itself, and that clears FLAG_HIDDEN when the user taps an empty area. Touch events pass
 * through a gesture detector before normal GridView handling. Flag-change callbacks from the
 * controller are re-sent to this view's own listener with the view as the grid.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.soldalix.ui.comm_view.ExtendGridView;

/**
 * 基于扩展网格视图的成员网格，点击空白处时清除隐藏标志
 */
public class MemberGridExtGridView extends ExtendGridView implements MemberGrid, MemberGrid.OnFlagChangeListener {

    private MemberGrid memberGrid;
    private MemberGrid.OnFlagChangeListener flagChangeListener;

    public MemberGridExtGridView(Context context) {
        super(context);
        initMemberGrid(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMemberGrid(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMemberGrid(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMemberGrid(context);
    }

    @Override
    public void refresh() {
        getMemberGrid().refresh();
    }

    private GestureDetectorCompat gestureDetector;

    protected void initMemberGrid(Context context) {
        // This view is both the GridView the controller drives and the grid reported in click
        // callbacks.
        memberGrid = new GridMemberController(this, this);
         gestureDetector = new GestureDetectorCompat(context, new TapGestureListener());
    }

    @Override
    public void onFlagChanged(MemberGrid memberGrid, int flags) {
        // Only callbacks from its own controller are passed on, with this view replacing the
        // controller as the grid argument.
        if (flagChangeListener != null && memberGrid == getMemberGrid()) {
            flagChangeListener.onFlagChanged(this, flags);
        }
    }

    public void clearExtraFlag() {
        int flags = getFlags();
        // For example flags 0x7 (header, footer, hidden) become 0x3, which shows the header and
        // footer again.
        flags &= ~(MemberGrid.FLAG_HIDDEN);
        setFlags(flags);
    }

    @Override
    public int getFlags() {
        return getMemberGrid().getFlags();
    }

    protected MemberGrid getMemberGrid() {
        return memberGrid;
    }

    @Override
    public MemberSource getMembers() {
        return getMemberGrid().getMembers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // The detector only observes; the event still reaches the GridView, so scrolling and item
        // clicks behave as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void setFlags(int flags) {
        getMemberGrid().setFlags(flags);
    }

    @Override
    public void setMembers(MemberSource members) {
        getMemberGrid().setMembers(members);
    }

    @Override
    public void setOnFlagChangeListener(OnFlagChangeListener listener) {
        this.flagChangeListener = listener;
        // The controller always reports to this view, which then forwards to the stored listener.
        getMemberGrid().setOnFlagChangeListener(this);
    }

    @Override
    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        getMemberGrid().setOnGridItemClickListener(listener);
    }

    @Override
    public void setOtherItemViewFactory(ItemViewFactory factory) {
        getMemberGrid().setOtherItemViewFactory(factory);
    }



    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            // pointToPosition gives a negative value when the tap hits no item, so only taps on
            // empty space clear the hidden flag.
            int position = pointToPosition(x, y);
            if (position < 0) {
                if (((getFlags() & MemberGrid.FLAG_HIDDEN) != 0)) {
                    clearExtraFlag();

                }
            }

            return false;
        }
    }



}
