/*
 * Grid that lets the user long-press an item and drag a floating snapshot of it to another cell.
 * On each press, dispatchTouchEvent records the pressed item, its snapshot and offsets, then
 * schedules longClickRunnable; moving off the item or lifting the finger cancels it. Once it runs,
 * dragging is set, and onTouchEvent moves the snapshot window, calls swapPosition and posts
 * scrollRunnable to scroll near the top or bottom quarter. The grid itself only changes which
 * child is hidden and reports each hop through OnChangeListener.onChange(from, to); changing the
 * adapter's data is left to that listener.
 */
package cn.soldalix.ui.comm_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 封装拖动分组事件
 * <p/>
 * <br><b>功能：</b>封装拖动分组事件
 * <p/>
 * <b>用法：</b>
 * <p/>
 * 接口方法
 * <p/>
 * <ul>
 * <li>setDragResponseMS(long dragResponseMS):用来设置长按响应时间，系统默认是1000毫秒</li>
 * <li>onChange(int from,int to):该方法用来监听拖到效果，from是ITEM初始索引，to是目标索引</li>
 * <li>setOnChangeListener(OnChangeListener onChangeListener)</li>
 * </ul>
 */
public class DragGridView extends GridView {

	/**
	 * 判断拖动响应时间
	 */
	private long dragResponseMS = 1000;
	/**
	 * 是否允许拖动
	 */
	private boolean moveEnabled = true;
	/**
	 * 是否正在拖动
     */
	private boolean dragging = false;

	/**
	 * 按下x坐标
	 */
	private int downX;
	/**
	 * 按下y坐标
     */
	private int downY;
	/**
	 * 拖动x坐标
	 */
	private int moveX;
	/**
	 * 拖动y坐标
	 */
	private int moveY;

	/**
	 * 正在拖拽的position
	 */
	private int dragPosition;

	/**
	 * 状态栏高度
	 */
	private int statusBarHeight;

	/**
	 * 拖动的startView
     */
	private View startView = null;
	/**
	 * 拖拽的截图
	 */
	private ImageView dragImageView;
	/**
	 * 窗口管理器
	 */
	private WindowManager windowManager;
	/**
	 * 窗口参数
	 */
	private WindowManager.LayoutParams windowParams;
	/**
	 * 拖拽截图
	 */
	private Bitmap dragBitmap;
	/**
	 * 拖动偏移量
	 */
	private int offsetY;

	/**
	 * Press x minus the pressed child's left edge, so the snapshot keeps the finger on the same
	 * spot of the item.
	 */
	private int offsetX;

	/**
	 * Screen y minus grid y at press time; turns grid coordinates into window coordinates for the
	 * snapshot.
	 */
	private int rawOffsetY;

	/**
	 * Same difference for x.
	 */
	private int rawOffsetX;

	/**
	 * 上部滑动边界
	 */
	private int upScrollBorder;
	/**
	 * 下部滑动边界
	 */
	private int downScrollBorder;
	/**
	 * 震动器
	 */
	private Vibrator vibrator;
	/**
	 * 监听
	 */
	private OnChangeListener onChangeListener;

	/**
	 * 点击消息触发器
     */
	private Handler handler = new Handler();

	/**
	 * 长按事件实现类
     */
	private Runnable longClickRunnable = new Runnable() {

		// Runs dragResponseMS after a press that was not cancelled: it hides the real child and
		// adds the snapshot taken at press time at the press point, with a 50 ms vibration.
		@Override
		public void run() {
			dragging = true;
			vibrator.vibrate(50);
			startView.setVisibility(View.INVISIBLE);
			createDragImage(dragBitmap, downX, downY);
		}
	};

	/**
	 * 滚动实现类
     */
	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposts itself every 25 ms while the finger is past a border. For a grid 800 px high
			// the borders are 200 and 600. Below 600 the dragged item's target top moves 80 px up,
			// scrolling content forward. Above 200 it moves 80 px down. In between, the repeating
			// stops.
			int offset = 0;

			if (moveY > downScrollBorder) {
				offset = -80;
				handler.postDelayed(scrollRunnable, 25);
			} else if (moveY < upScrollBorder) {
				offset = 80;
				handler.postDelayed(scrollRunnable, 25);
			} else {
				offset = 0;
				handler.removeCallbacks(scrollRunnable);
			}
			// The child is looked up relative to the first visible position because getChildAt
			// only holds visible children.
			swapPosition(moveX, moveY);
			View v = getChildAt(dragPosition - getFirstVisiblePosition());
			smoothScrollToPositionFromTop(dragPosition, offset + v.getTop());
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Fetched once and reused for every drag.
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
	}

	/**
	 * 获取系统状态栏高度
	 *
	 * @param context 上下文
     * @return 高度
     */
	private static int getStatusBarHeight(Context context) {
		// The context is cast to Activity, so the view must be created with an Activity context;
		// the top of the visible display frame gives the status bar height.
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// A top of 0 falls back to reading status_bar_height by reflection on the platform's
		// internal resource class; any failure is printed and 0 is returned.
		if (0 == statusBarHeight) {
			Class<?> localClass;
			try {
				localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int height = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(height);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 取消拖动效果
     */
	private void removeDragImage() {
		// The null check makes a repeated call harmless once the snapshot is gone.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * 拖动
	 *
	 * @param x x坐标
	 * @param y y坐标
     */
	private void onDrag(int x, int y) {
		// Same placement as createDragImage. Example: a press at grid y 300 on a child with top
		// 250 gives offsetY 50, and raw y 500 gives rawOffsetY 200. Moving to y 340 places the
		// window at 340 − 50 + 200 − status bar height, so the snapshot's top stays 50 px above
		// the finger.
		windowParams.x = x - offsetX + rawOffsetX;
		windowParams.y = y - offsetY + rawOffsetY - statusBarHeight;

		windowManager.updateViewLayout(dragImageView, windowParams);
		swapPosition(x, y);
		handler.post(scrollRunnable);
	}

	/**
	 * 创建拖拽截图
	 *
	 * @param bitmap 拖动位图
	 * @param x      x坐标
	 * @param y      y坐标
	 */
	private void createDragImage(Bitmap bitmap, int x, int y) {
		// 创建拖拽的操作参数
		windowParams = new WindowManager.LayoutParams();
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - offsetX + rawOffsetX; //获取点击的部分在X轴的哪个位置
		windowParams.y = y - offsetY + rawOffsetY - statusBarHeight; //获取点击的部分在Y轴的哪个位置
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Neither focusable nor touchable, so touches pass through to the grid and keep driving
		// onTouchEvent.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bitmap);
		windowManager.addView(dragImageView, windowParams);
	}

	/**
	 * 坐标是否在视图内
	 *
	 * @param view 视图
	 * @param x x坐标
	 * @param y y坐标
	 * @return 在视图内返回true
     */
	private boolean isInView(View view, int x, int y) {
		// Coordinates are in the grid's own space, as child left and top are; both edges count as
		// inside, and a null view is never hit.
		if (view != null) {
			int left = view.getLeft();
			int top = view.getTop();

			if (x >= left
					&& x <= left + view.getWidth()
					&& y >= top
					&& y <= view.getHeight() + top) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 停止拖拽
     */
	private void stopDrag() {
		// Shows the child that was last hidden and removes the floating window.
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		view.setVisibility(View.VISIBLE);
		removeDragImage();
	}

	/**
	 * 替换位置
	 *
	 * @param x x坐标
	 * @param y y坐标
     */
	private void swapPosition(int x, int y) {
		// INVALID_POSITION for gaps and padding is ignored. On a new position the target child is
		// hidden, the previous one shown, the listener told, and dragPosition updated, so
		// consecutive calls report a chain of single hops.
		int tempPosition = pointToPosition(x, y);

		if (tempPosition != dragPosition && tempPosition != AdapterView.INVALID_POSITION) {
			getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
			getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
			if (onChangeListener != null) {
				onChangeListener.onChange(dragPosition, tempPosition);
			}
			dragPosition = tempPosition;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (moveEnabled) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Scheduled first and removed again if the press lands outside any item.
					handler.postDelayed(longClickRunnable, dragResponseMS);
					downX = (int) ev.getX();
					downY = (int) ev.getY();

					dragPosition = pointToPosition(downX, downY);
					if (dragPosition == AdapterView.INVALID_POSITION) {
						handler.removeCallbacks(longClickRunnable);
						return super.dispatchTouchEvent(ev);
					}
					startView = getChildAt(dragPosition - getFirstVisiblePosition());
					// Offsets and scroll borders are captured on each press, so later drag math
					// uses the layout as it was when the press began.
					offsetY = downY - startView.getTop();
					offsetX = downX - startView.getLeft();
					rawOffsetY = (int) (ev.getRawY() - downY);
					rawOffsetX = (int) (ev.getRawX() - downX);
					upScrollBorder = getHeight() / 4;
					downScrollBorder = getHeight() * 3 / 4;
					startView.setDrawingCacheEnabled(true);
					// The snapshot is copied before the cache is destroyed, so it outlives the
					// cache.
					dragBitmap = Bitmap.createBitmap(startView.getDrawingCache());
					startView.destroyDrawingCache();
					break;
				case MotionEvent.ACTION_MOVE:
					int moveX = (int) ev.getX();
					int moveY = (int) ev.getY();
					// Leaving the pressed child's bounds before the timeout cancels the long
					// press, so a normal scroll does not start a drag.
					if (!isInView(startView, moveX, moveY)) {
						handler.removeCallbacks(longClickRunnable);
					}
					break;
				case MotionEvent.ACTION_UP:
					handler.removeCallbacks(longClickRunnable);
					handler.removeCallbacks(scrollRunnable);
					break;
			}
		}
		// GridView's own handling still runs, so clicks and scrolling work until a drag begins.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only during a drag with a floating snapshot does this view take over events; returning
		// true keeps GridView from scrolling or clicking under the finger.
		if (moveEnabled && dragging && dragImageView != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// The fields, not locals, are updated so scrollRunnable sees the latest finger
					// position.
					moveX = (int) ev.getX();
					moveY = (int) ev.getY();
					onDrag(moveX, moveY);
					break;
				case MotionEvent.ACTION_UP:
					stopDrag();
					// The next press starts over in dispatchTouchEvent.
					dragging = false;
					break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置拖动响应时间
	 *
	 * @param dragResponseMS 长按响应时间（毫秒）
     */
	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}

	/**
	 * 设置是否能够移动
	 *
	 * @param moveEnabled true:可以移动，false:不能移动
     */
	public void setMoveEnable(boolean moveEnabled) {
		this.moveEnabled = moveEnabled;
	}

	/**
	 * 设置Change监听实现类
	 *
	 * @param onChangeListener 监听实现类
     */
	@SuppressWarnings("unused")
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Change监听接口定义
     */
	public interface OnChangeListener {
        void onChange(int dragPosition, int tempPosition);
    }
}
