/*
 * Treats the first child as a header that collapses before the content scrolls. The layout's own
 * scrollY runs from 0 (header shown) to maxY (the header height), and scrollTo clamps every
 * position to that range. dispatchTouchEvent takes vertical moves itself while the header can
 * still move, sending children a CANCEL for each move it consumes. On release, a fast drag starts
 * a Scroller fling that computeScroll steps. Going up, the fling moves the layout until the header
 * is hidden, then passes velocity and distance to the helper's fling2. Going down, it moves only
 * while the helper reports the list at its top.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose first child (the header) scrolls away before the inner list scrolls:
 * dragging up first hides the header, dragging down shows it again once the list that the
 * helper's provider supplies is at its top. Flings left over go on to that list.
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper helper = new ScrollableHelper();
    private final Scroller scroller;
    /**
     * How far the finger must travel from the down point before the gesture is classed as vertical
     * or horizontal.
     */
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;

    private View headerView;
    /**
     * Header height from the last measure and the largest scrollY allowed. It stays 0 when there
     * is no child.
     */
    private int maxY;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Latches the first classification of each gesture; dragging is true only when that
     * classification was vertical, so a gesture that starts sideways stays with the children until
     * the next DOWN.
     */
    private boolean verticalDecided;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    /** Whether the header has scrolled fully out of sight. */
    public boolean isSticked() {
        // With no header, maxY is 0, so this is always true and upward drags never move the
        // layout.
        return getScrollY() >= maxY;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child becomes the header; onMeasure repeats this for layouts filled
        // in code.
        if (headerView == null && getChildCount() > 0) {
            headerView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (headerView == null && getChildCount() > 0) {
            headerView = getChildAt(0);
        }
        if (headerView != null) {
            // Measured with an unspecified height, so maxY is the header's natural height whatever
            // room the parent offers.
            measureChildWithMargins(headerView, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            // For example, a 600px parent and a 200px header give an 800px measure height, so
            // after scrolling 200px the content below fills all 600px.
            maxY = headerView.getMeasuredHeight();
        }
        // The content below the header gets the whole height, so that it fills the screen once
        // the header is gone.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Created lazily on a gesture's first event and recycled on UP or CANCEL, so each
        // gesture's velocity starts fresh.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                dragging = false;
                verticalDecided = false;
                // A touch stops a running fling, so the header stays where the finger caught it.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up: lastY 500 and y 480 give dy 20, which scrolls
                // the layout 20px towards hiding the header.
                float dy = lastY - y;
                if (!verticalDecided) {
                    float ax = Math.abs(x - downX);
                    float ay = Math.abs(y - downY);
                    // For example, with a slop of 8, ax 3 and ay 12 decide the gesture as
                    // vertical, so dragging becomes true.
                    if (ax > touchSlop || ay > touchSlop) {
                        verticalDecided = true;
                        dragging = ay > ax;
                    }
                }
                lastY = y;
                if (dragging) {
                    boolean up = dy > 0;
                    // Up moves go to the layout while the header is not fully hidden. Down moves
                    // go to it only when the header is partly hidden and the list is at its top,
                    // so the list returns to its top before the header reappears.
                    if ((up && !isSticked()) || (!up && getScrollY() > 0 && helper.isAtTop())) {
                        // Adding 0.5 rounds positive moves (7.6 becomes 8) and truncates negative
                        // ones towards zero (-3.7 becomes -3). scrollBy goes through the clamping
                        // scrollTo.
                        scrollBy(0, (int) (dy + 0.5f));
                        // Keep the children from scrolling the same move twice.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        // The CANCEL copy makes children drop the gesture in progress, and the
                        // original move is not passed on because true is returned.
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && velocityTracker != null) {
                    // 1000 gives pixels per second, capped at the system's maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    // Negated so an upward swipe, which has a negative y velocity, becomes a
                    // positive velocity that raises scrollY as the header hides.
                    int velocityY = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minimumVelocity) {
                        // The fling's own bounds are practically unlimited; the limits come from
                        // scrollTo and from the hand-off in computeScroll.
                        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                        // computeScroll measures each step from here, so the first step's distance
                        // starts at the current scroll.
                        lastScrollerY = getScrollY();
                        invalidate();
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        // DOWN, UP, CANCEL and moves the layout did not consume reach the children as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The scroller's y at the previous computeScroll step; fling2 gets its distance from it.
     */
    private int lastScrollerY;

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            int velocity = (int) scroller.getCurrVelocity();
            // The direction comes from the fling's final y compared with the last step: a final y
            // above it means an upward fling.
            if (scroller.getFinalY() > lastScrollerY) {
                // Flinging up: the header goes first, what is left goes to the list.
                if (isSticked()) {
                    // The header cannot move further, so the current velocity and this step's
                    // distance go to the helper, and the layout's own fling ends.
                    helper.fling2(velocity, 0, currY - lastScrollerY);
                    scroller.abortAnimation();
                    return;
                }
                scrollTo(0, currY);
            } else {
                // Flinging down: the header comes back only when the list is at its top.
                if (helper.isAtTop()) {
                    // While the list is not at its top, the fling keeps running without moving the
                    // layout, but lastScrollerY still advances.
                    scrollTo(0, currY);
                    if (getScrollY() <= 0) {
                        scroller.abortAnimation();
                    }
                }
            }
            lastScrollerY = currY;
            invalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // For example, with maxY 200, y 260 becomes 200 and y -15 becomes 0; View.scrollBy calls
        // this too, so drags are clamped as well.
        if (y > maxY) {
            y = maxY;
        } else if (y < 0) {
            y = 0;
        }
        super.scrollTo(x, y);
    }
}
