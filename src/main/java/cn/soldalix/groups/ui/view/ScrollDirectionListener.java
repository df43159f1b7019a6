package cn.soldalix.groups.ui.view;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Works out list scroll direction from raw touch Y values written by the inner ScrollTouchListener
 * and read in onScroll. It reports a change once the finger has moved threshold pixels in a new
 * direction. Every call is passed on to optional delegates. The start of a touch scroll resets the
 * direction state and clears focus in the fragment's activity. ScrollTouchListener must be set as
 * the list's touch listener, since only it updates the Y values.
 */
public class ScrollDirectionListener implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener delegate;
	private DirectionChangeListener directionListener;
	/**
	 * Pixels of movement needed before a change is reported; 0 reports any movement.
	 */
	private int threshold;
	private boolean tracking;
	private float previousY;
	private float currentY;
	private float startY;
	/**
	 * 0 means none reported yet, 1 means Y decreasing (reported as down=true), 2 means Y
	 * increasing.
	 */
	private int lastDirection;
	private Fragment fragment;
	/**
	 * The direction now gathering distance; startY marks where it began.
	 */
	private int pendingDirection;

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setDelegate(AbsListView.OnScrollListener delegate) {
		this.delegate = delegate;
	}

	public void setDirectionListener(DirectionChangeListener directionListener) {
		this.directionListener = directionListener;
	}

	@Override
	public void
			onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (tracking) {
			int direction = 0;
			if (currentY != previousY) {
				if (currentY < previousY) {
					direction = 1;
				} else {
					direction = 2;
				}
			}

			if (direction != 0) {
				if (direction != pendingDirection) {
					// On a reversal, distance is counted again from the previous Y.
					startY = previousY;
					pendingDirection = direction;
				}

				// Example: threshold 50, startY 800, currentY 740 gives 60 >= 50, so down=true is
				// reported once. Later moves the same way do not report again.
				if (direction != lastDirection && Math.abs(currentY - startY) >= threshold) {
					if (directionListener != null) {
						directionListener.onDirectionChanged(view, firstVisibleItem, visibleItemCount,
								totalItemCount, direction == 1);
					}
					lastDirection = direction;
				}

			}
		}
		// Updated on every onScroll, so each comparison covers only the movement since the last
		// callback.
		previousY = currentY;

		if (delegate != null) {
			delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// Only the start of a touch scroll resets the state; flings and idle do not.
			startY = currentY;
			lastDirection = 0;
			pendingDirection = 0;

			if (fragment != null) {
				View v = fragment.getActivity().getCurrentFocus();
				if (v != null) {
					// Clears focus from whichever view in the fragment's activity holds it.
					v.clearFocus();
				}
			}
		}
		if (delegate != null) {
			delegate.onScrollStateChanged(view, scrollState);
		}
	}

	public interface DirectionChangeListener {
        void onDirectionChanged(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount, boolean down);
	}

	/**
	 * An inner class, so it writes the outer listener's fields; create it through an outer
	 * instance.
	 */
	public class ScrollTouchListener implements View.OnTouchListener {

		private View.OnTouchListener delegate;

		public void setDelegate(View.OnTouchListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tracking = true;
					// A touch down seeds all three positions with the raw Y.
					previousY = currentY = event.getRawY();
					startY = previousY;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					tracking = false;
					// Up or cancel stops tracking and sets the positions to -1.
					previousY = currentY = -1;
					startY = previousY;
					break;
				case MotionEvent.ACTION_MOVE:
					// A move with no down seen before it starts tracking from this move.
					if (!tracking) {
						previousY = event.getRawY();
						startY = previousY;
					}
					tracking = true;
					currentY = event.getRawY();
					break;
			}

			if (delegate != null) {
				delegate.onTouch(v, event);
			}
			// The delegate's result is ignored, and returning false lets the view keep handling
			// the touch.
			return false;
		}
	}
}
