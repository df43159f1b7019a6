/*
 * Draws smart-pen Dot input onto a DrawView's canvas and keeps every point by page, so pages can
 * be redrawn or replayed. onDot() passes each dot to handleDot(). handleDot() maps the dot into
 * view coordinates, files it into a 10×15 grid of cells, draws a segment from the previous point
 * and appends a StrokePoint to strokesByPage. A pen-down on a different book or page clears the
 * canvas and first redraws that page's stored points. Until initialize() runs, the grid is null
 * and dots are drawn but not filed. Touches on the view report the dots in the touched cell.
 * Replay runs on an executor and can post progress to a Handler.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.pen.cache.StrokePoint;

import com.midera.tqlpencomm.Dot;

import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 笔画绘制渲染器
 */
public class PenStrokeRenderer implements View.OnTouchListener, Comparable {

	/** 绘制视图 */
	public DrawView drawView;
	/** 当前笔压力 */
	private int force;
	/** 移动次数 */
	private int moveCount = -1;
	/** 用于标识是否切换了页面 */
	private boolean pageSwitched = false;
	/** 格子区域左上角X坐标 */
	private float originX;
	/** 格子区域左上角Y坐标 */
	private float originY;
	/** 笔记本各点坐标区域的横方向格子数 */
	private static final int k_column = 10;
	/** 笔记本各点坐标区域的竖方向格子数 */
	private static final int k_row = 15;
	/** 笔记本各点坐标区域的总宽度 */
	private float gridWidth = 0f;
	/**
	 * Height of the cell area, set by computeCellLayout.
	 */
	private float gridHeight = 0f;
	/** 每一格的距离 */
	private float cellWidth = 0f, cellHeight = 0f;
	/** 笔点有效区域内的所有点 */
	private List<Dot>[][] cellGrid;

	/**
	 * Sort key used only by compareTo and comparePage; it is separate from the pageId read from
	 * dots.
	 */
	private int page;
	/** 是否需要页面的重绘 */
	private boolean redrawPending = false;
	/** 是否正在回放笔迹 */
	private boolean drawing=false;
	/** 是否暂停回放 */
	private boolean paused;
	/** 按页记录的全部笔迹点 */
	private Map<Integer, List<StrokePoint>> strokesByPage = new HashMap<Integer, List<StrokePoint>>();
	private int segmentCount = 0;
	/**
	 * Both ids start at -1, so the first valid pen-down always counts as a page switch.
	 */
	private int bookId = -1;
	private int pageId = -1;
	private int defaultStrokeWidth = 3;
	private boolean enabled = true;
	/**
	 * Width used for live segments and stored with each point; setStrokeWidth2 changes it.
	 */
	private int strokeWidth = defaultStrokeWidth;
	/**
	 * Last drawn position; it bounds the invalidation box and stands in for a pen-up dot that has
	 * no coordinates.
	 */
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Index into setPenColor; 6 is black.
	 */
	private int penColorIndex = 6;
	/**
	 * Pixels added on each side of the invalidation box around a segment.
	 */
	private int clipMargin = 30;
	private float touchX, touchY;
	private float offsetX = 0f, offsetY = 0f;
	private float scale = 1.0f;
	/**
	 * Applied after the base offsets; downX/downY hold the point before scaling, and pathX/pathY
	 * hold it after.
	 */
	private float scaleX = 1.0f, scaleY = 1.0f;
	private float viewWidth, viewHeight;
	private float offsetXBase, offsetYBase;
	/**
	 * Receives replay progress messages (what == 124).
	 */
	private Handler handler;
	public float downX, downY,pathX,pathY;
	public float lastDrawX, currentX, lastDrawY, currentY;
	/**
	 * When true, onDot drops incoming dots.
	 */
	private boolean ignoreDots = false;
	/**
	 * Counts move dots in the current stroke and resets to 0 at pen-up.
	 */
	private int pointCount;

	private OnCellTouchListener cellTouchListener;

	public PenStrokeRenderer(DrawView drawView, float vw, float vh,int offcetw,int offcetH) {
		this.drawView = drawView;
		this.viewWidth = vw - offcetw;
		this.viewHeight = vh - offcetH;
		// Because viewWidth is vw - offcetw, this expression is always 0; the base offsets stay 0
		// until setOffsetX/setOffsetY are called.
		offsetXBase = (vw - offcetw - viewWidth) / 2;
		offsetYBase = (vh -  offcetH - viewHeight) / 2;
	}

	// action: 0 落笔, 1 移动, 2 抬笔
	private void drawSegment(DrawView view, float scale, float offsetX,
							 float offsetY, int vScale,
							 float x,float y, int force, int action) {

		// A pen-down makes the last point equal the dot itself, so the first line drawn has zero
		// length.
		if (action == 0) {
			lastDrawX = x;
			lastDrawY = y;
			currentX = x;
			currentY = y;
		}

		if (action == 2) {
			currentX = x;
			currentY = y;
			Log.i("TEST", "--------draw pen up--------");

		} else {
			currentX = x;
			currentY = y;
		}

		view.getPaint().setStrokeWidth(vScale);
		// Draws into the DrawView's backing canvas. The request below repaints the box spanned by
		// lastTouchX/Y and (x, y), grown by clipMargin; postInvalidate works from a non-UI thread.
		view.canvas.drawLine(lastDrawX, lastDrawY, currentX, currentY,
				view.getPaint());

		view.postInvalidate((int) Math.min(lastTouchX, x) - clipMargin,
				(int) Math.min(lastTouchY, y) - clipMargin,
				(int) Math.max(lastTouchX, x) + clipMargin,
				(int) Math.max(lastTouchY, y) + clipMargin);

		// The end point becomes the start of the next segment.
		lastDrawX = currentX;
		lastDrawY = currentY;
	}

	/**
	 * Used for stored points: it applies the recorded width and colour and does not invalidate,
	 * because its callers invalidate themselves.
	 */
	private void drawSegmentColor(DrawView view, float scale, float offsetX,
								  float offsetY, int vScale,
								  float x,float y, int force, int action,int color) {

		if (action == 0) {
			lastDrawX = x;
			lastDrawY = y;
			currentX = x;
			currentY = y;
		}

		if (action == 2) {
			currentX = x;
			currentY = y;
			Log.i("TEST", "--------draw pen up--------");

		} else {
			currentX = x;
			currentY = y;
		}

		view.getPaint().setStrokeWidth(vScale);
		// This changes the shared Paint, so after a redraw the paint keeps the last stored colour.
		setPenColor(color);
		view.canvas.drawLine(lastDrawX, lastDrawY, currentX, currentY,
				view.getPaint());

		lastDrawX = currentX;
		lastDrawY = currentY;
	}

	// cellGrid上添加点笔点
	private void addDotToCell(final Dot dot, float x, float y) {
		if (cellGrid == null) {
			return;
		}
		// forEachCell resolves (x, y) to at most one cell; cell lists are created lazily, so a
		// null cell has no dots.
		forEachCell(x, y, new BiConsumer<Integer, Integer>() {
			@Override
			public void accept(Integer integer, Integer integer2) {
				if (cellGrid[integer][integer2] == null) {
					cellGrid[integer][integer2] = new ArrayList<Dot>();
				}
				cellGrid[integer][integer2]
						.add(dot);
			}
		});
	}

	private void recordStroke(Integer bookId, Integer pageId, float x, float y, int force, int action,int PenWidth, int PenColor,  int timestamp, int angle) {
		StrokePoint  point = new StrokePoint(x, y, force, action,PenWidth,PenColor,timestamp,angle);
		List<StrokePoint> strokeList = strokesByPage.get(pageId);
		if (strokeList == null) {
			strokeList = new ArrayList<StrokePoint>();
		}
		strokeList.add(point);
		// The put stores a newly created list; for a list that already exists it stores the same
		// reference again.
		strokesByPage.put(pageId, strokeList);

	}

	/**
	 * Receives the touched cell's dots, its column/row, its top-left in view coordinates and a
	 * RectF holding only the cell size.
	 */
	public interface OnCellTouchListener {
		void onCellTouch(View v,List<Dot> dots, Point cellIndex, PointF cellLeftUpper,
                 RectF cellSize);
	}

	/**
	 * [处理笔迹]
	 *
	 **/
	private void handleDot(Dot dot) {
		force = dot.force;
		int Counter=dot.Counter;
		// A dot with negative force is ignored completely.
		if (force >= 0) {
			int x = dot.x;
			touchX = dot.fx;
			touchX = (float) (touchX / 100.0);
			// Position is the integer part plus fx/100. Example: x=20, fx=50 gives 20.5.
			touchX = x + touchX;
			int y = dot.y;
			touchY = dot.fy;
			touchY = (float) (touchY / 100.0);
			touchY = y + touchY;
			touchX *= viewWidth;
			// Example: 20.5 with viewWidth 1000 gives 20.5*1000/94.55556 ≈ 216.8.
			touchX /= 94.55556F;
			touchY *= viewHeight;
			touchY /= 133.88889F;
			touchX += offsetXBase;
			touchY += offsetYBase;
			downX=touchX;
			downY=touchY;
			touchX = touchX * scaleX;
			touchY = touchY * scaleY;
			pathX=touchX;
			pathY=touchY;
			// 格子区添加点
			addDotToCell(dot, touchX, touchY);
			if (force > 0)
			{
				if (dot.type == Dot.DotType.PEN_DOWN)
				{
					// 页区切换点
					moveCount = 0;
					int pageId = dot.PageID;
					int bookId = dot.BookID;

					// A dot with negative ids returns before anything is drawn or recorded.
					if (pageId < 0 || bookId < 0) {
						return;
					}

					// 页区切换解析
					// 假设pageId有变化,则进入条件判断
					if ( pageId != this.pageId || bookId != this.bookId) {

						pageSwitched = false;
						redrawPending = true;
						this.pageId = pageId;
						this.bookId = bookId;

						// The canvas is cleared, then the new page's stored points are redrawn on
						// this thread before the new stroke starts.
						resetCanvas();

						redrawPage(drawView, this.bookId, this.pageId);
					}

					// The colour is set again because the redraw may have left a different colour
					// on the shared paint.
					setPenColor(penColorIndex);
					drawSegment(drawView, scale, offsetX,
							offsetY, strokeWidth, touchX, touchY, force,
							0);

					// 记录笔迹
					recordStroke(this.bookId, this.pageId, touchX, touchY, force,
							0,strokeWidth,penColorIndex,dot.Counter,dot.angle);

					lastTouchX = touchX;
					lastTouchY = touchY;
				}

				else if (dot.type == Dot.DotType.PEN_MOVE)
				{
					moveCount++;
					pointCount++;
					lastTouchX = touchX;
					lastTouchY = touchY;

					setPenColor(penColorIndex);
					drawSegment(drawView, scale, offsetX,
							offsetY, strokeWidth, touchX, touchY, force,
							1);

					// 记录笔迹
					recordStroke(this.bookId, this.pageId, touchX, touchY, force,
							1,strokeWidth,penColorIndex,dot.Counter,dot.angle);

				}

			}

			else
			{
				if (dot.type == Dot.DotType.PEN_UP) {
					// 画笔抬起

					if (dot.x == 0 || dot.y == 0) {
						touchX = lastTouchX;
						touchY = lastTouchY;
					}
					moveCount++;

					drawSegment(drawView, scale, offsetX,
							offsetY, strokeWidth, touchX, touchY, force,
							2);

					// 记录笔迹
					recordStroke(this.bookId, this.pageId, touchX, touchY, force,
							2,strokeWidth,penColorIndex,dot.Counter,dot.angle);
					drawView.postInvalidate();
					// The touch position and counters are cleared; moveCount -1 means no stroke is
					// in progress, and pen-down sets it to 0.
					touchX = 0;
					touchY = 0;
					pointCount = 0;

					moveCount = -1;
				}
			}


		}
	}

	// 实例化笔记本各点区域坐标对象
	private void initCellGrid() {
		// A raw ArrayList array stands in for List<Dot>[][]; every cell starts null.
		cellGrid = new ArrayList[k_column][k_row];
	}
	// 计算笔记本各点区域坐标对象
	private void computeCellLayout() {
		float dx, dy, lx, ly;

		// Example with viewWidth 1000: dx = 162*1000/1702 ≈ 95.2, so gridWidth ≈ 809.6 and
		// cellWidth ≈ 81.0.
		dx = 162 / (1702 / viewWidth);
		dy = 172 / (2410 / viewHeight);
		lx = viewWidth - (dx * 2);
		ly = viewHeight - (dy * 2);

		originX = dx;
		originY = dy;
		gridWidth = lx;
		gridHeight = ly;
		cellWidth = gridWidth / k_column;
		cellHeight = gridHeight / k_row;
	}

	@Override
	public int compareTo(@NonNull Object another) {
		// Comparing with an object of any other type throws ClassCastException.
		return comparePage((PenStrokeRenderer) another);
	}

	public int getPage() {
		return page;
	}

	public int comparePage(@NonNull PenStrokeRenderer another) {
		return Utility.compareInts(page, another.page);
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public PenStrokeRenderer initialize() {

		initCellGrid();
		computeCellLayout();
		return this;
	}

	// 清空画布后提交到线程池回放指定页的笔迹
	public Future submitRedraw(final DrawView view, ExecutorService redrawExecutor, final Integer pageId,final Integer speed) {
		Future task = null;
		// A negative page returns null and leaves the canvas untouched.
		if(pageId<0){
			return null;
		}
		resetCanvas();
		// After resetCanvas, the canvas is fully cleared so the replay starts blank.
		view.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
		// The replay draws on the executor thread into the same canvas and paint; setPaused(true)
		// stops it between points.
		task = redrawExecutor.submit(new Runnable() {
			@Override
			public void run() {
				replayPageStrokes(view, pageId, speed);
			}
		});
		return task;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setStrokeWidth2(int width) {
		strokeWidth = width;
	}

	// 返回当前视图的宽度
	public float getViewWidth() {
		return viewWidth;
	}

	// 返回当前视图的高度
	public float getViewHeight() {
		return viewHeight;
	}

	public void setOffsetX(float offsetX) {
		// Sets the base offset that handleDot adds before scaling.
		this.offsetXBase = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetYBase = offsetY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Redraws a page's stored points synchronously on the calling thread; the lookup uses only
	 * pageId.
	 */
	public void redrawPage( DrawView view, int bookId,int pageId) {
		if(!strokesByPage.isEmpty()){
			for (Integer key : strokesByPage.keySet()) {
				int PageID=key;
				if(PageID==pageId){
					List<StrokePoint> strokeList = strokesByPage.get(PageID);
					int strokeCount = strokeList.size();
					for (int i = 0; i < strokeCount; i++) {
						StrokePoint point = strokeList.get(i);
						drawSegmentColor(view, scale, offsetX, offsetY, point.width, point.x, point.y, point.force, point.action,point.color);
					}
				}
			}
				// One invalidate follows all the points, and only when some strokes are stored.
				view.postInvalidate();
        		moveCount = -1;
		}
	}

	private void forEachCell(float x, float y, BiConsumer<Integer,Integer> b) {
		float cellX = x - originX;
		float cellY = y - originY;
		// ceil(v/size)-1 gives a zero-based index. Example: cellWidth 80 and cellX 100 give 1.
		// cellX 80 gives 0, so a boundary belongs to the lower cell, while cellX 0 gives -1 and is
		// dropped.
		float cellRawX = (float) (Math.ceil(cellX / cellWidth) - 1);
		float cellRawY = (float) (Math.ceil(cellY / cellHeight) - 1);
		int cellIndexX = (int) cellRawX;
		int cellIndexY = (int) cellRawY;
		if (cellIndexX < 0 || cellIndexX >= k_column || cellIndexY < 0
				|| cellIndexY >= k_row) {
			return;
		}
		// Any exception thrown by the consumer is swallowed.
		try {
			b.accept(cellIndexX,cellIndexY);
		} catch (Exception e) {
			// Do nothing
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setOnCellTouchListener(OnCellTouchListener listener) {
		if (drawView != null) {
			// This replaces any touch listener already set on drawView; without a drawView, the
			// listener is not stored.
			drawView.setOnTouchListener(this);
			cellTouchListener = listener;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// Every touch action (down, move, up) can report a cell.
		if (cellTouchListener != null) {
			// 拿到点击点
			float x = event.getX();
			float y = event.getY();
			forEachCell(x, y, new BiConsumer<Integer, Integer>() {
				@Override
				public void accept(Integer integer, Integer integer2) {
					// 判断该点击点是否有笔迹点
					if (cellGrid == null || cellGrid[integer][integer2]== null) {
						return;
					}

					//该点击点有笔迹点，返回笔迹点信息给调用者
					float cellLeftUpperX = integer * cellWidth + originX;
					float cellLeftUpperY = integer2 * cellHeight + originY;
					float cellRightDownX = (integer + 1) * cellWidth + originX;
					float cellRightDownY = (integer2 + 1) * cellHeight + originY;
					cellTouchListener.onCellTouch(v, cellGrid[integer][integer2], new Point(
                            integer, integer2),new PointF(cellLeftUpperX,
                            cellLeftUpperY), new RectF(0, 0, cellWidth, cellHeight));
				}
			});

		}
		// Returning false lets the view handle the touch itself as well.
		return false;
	}

	/**
	 * Blocks the calling thread, sleeping speed ms after each point. If paused is set, it returns
	 * at once and leaves drawing true; paused is not reset here, so setPaused(false) is needed
	 * before the next replay.
	 */
	public void replayPageStrokes(DrawView view, int PageID,int speed) {
		for (Integer key : strokesByPage.keySet()) {
			int strokePage = key;
			FileLogger.logDebug("DrawViewWrapper","=========pageID======="+PageID+"=====Key====="+strokePage);
			drawing=true;
			if(strokePage==PageID) {
				List<StrokePoint> strokeList = strokesByPage.get(strokePage);
				int strokeCount = strokeList.size();
				for (int i = 0; i < strokeCount; i++) {
					StrokePoint point = strokeList.get(i);
					// An exception from a single point is swallowed, and progress is still sent.
					try {
						if (paused) {
							return;
						}
						drawSegmentColor(view, scale, offsetX, offsetY, point.width, point.x, point.y, point.force, point.action, point.color);
						view.postInvalidate();
						SystemClock.sleep(speed);
					} catch (Exception e) {
					}
					// 回放进度(百分比)
					int progress = (i + 1) * 100 / strokeCount;
					if (handler != null){
						Message mesage = Message.obtain();
						mesage.what = 124;
						mesage.arg1 = progress;
						handler.sendMessage(mesage);
					}
				}
			}
		}
		drawing=false;
		moveCount = -1;
	}

	public void setPenColor(int color) {
		// An index outside 0–6 leaves the paint colour unchanged.
		switch (color){
			case 6:
				drawView.getPaint().setColor(Color.BLACK);
				break;
			case 1:
				drawView.getPaint().setColor(Color.RED);
				break;
			case 5:
				drawView.getPaint().setColor(Color.BLUE);
				break;
			case 3:
				drawView.getPaint().setColor(Color.rgb(0, 128, 0));
				break;
			case 2:
				drawView.getPaint().setColor(Color.rgb(192, 192, 0));
				break;
			case 4:
				drawView.getPaint().setColor(Color.rgb(0, 0, 192));
				break;
			case 0:
				drawView.getPaint().setColor(Color.GRAY);
				break;
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Reinitialises the DrawView and sets the paint back to the current pen colour, round caps,
	 * fill style and anti-aliasing.
	 */
	public void resetCanvas() {
		segmentCount = 0;
		drawView.init();
		drawView.setVcolor(-1);
		drawView.setVwidth(1);
		setPenColor(penColorIndex);
		drawView.getPaint().setStrokeCap(Paint.Cap.ROUND);
		drawView.getPaint().setStyle(Paint.Style.FILL);
		drawView.getPaint().setAntiAlias(true);
		drawView.postInvalidate();
	}

	public void release() {
		// When strokes exist, the map is cleared and set to null; an empty map is kept.
		if (Utility.isMapNotEmpty(strokesByPage)) {
			strokesByPage.clear();
			strokesByPage = null;
		}
		if (drawView != null) {
			drawView.recycle();
		}
	}

	public void onDot(Dot dot) {
		if (!ignoreDots) {
			handleDot(dot);
		}
	}
}
