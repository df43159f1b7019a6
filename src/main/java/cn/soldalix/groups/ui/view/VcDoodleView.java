/*
 * Implements a doodle surface for video meetings. Strokes drawn by touch and strokes received from
 * elsewhere both end up in one offscreen bitmap, sized to the view, that onDraw paints centred
 * with the live path on top. onTouchEvent collects each touch stroke as a list of points and hands
 * it to a DrawListener when the finger lifts, but only while drawing is enabled and
 * optionPermission is set. drawPoints and drawBackground scale content from the sender's scene
 * size to this view's size before drawing it into the same bitmap. clearCanvas drops that bitmap
 * so the next draw starts a new one.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.DoodleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议涂鸦View
 */
public class VcDoodleView extends DoodleView {

    /**
     * Touch callbacks: onTouchDown for every permitted touch event (not only the first),
     * onStrokeEnd on up or cancel, and onNotPermitted when a touch arrives without permission.
     */
    public interface DrawListener {

        void onTouchDown();

        void onStrokeEnd(List<WhiteboardMessage.Point> points);

        void onNotPermitted();
    }

    /**
     * Listener of screens that only send finished strokes: a stroke is handed to setPoints while
     * isDoodleEnabled() holds; touch-down and refused touches are ignored.
     */
    public interface OnDoodleDrawListener extends DrawListener {

        boolean isDoodleEnabled();

        void setPoints(List<WhiteboardMessage.Point> points);

        @Override
        default void onTouchDown() {
        }

        @Override
        default void onStrokeEnd(List<WhiteboardMessage.Point> points) {
            if (isDoodleEnabled()) {
                setPoints(points);
            }
        }

        @Override
        default void onNotPermitted() {
        }
    }

    /**
     * Display density that stroke sizes are multiplied by; set by initPaint or setPaintDensity.
     */
    private float density;

    /**
     * Width used to size the offscreen bitmap and as the target of point scaling; onSizeChanged
     * overwrites any value set through setScreenWidth.
     */
    private int screenWidth;

    private int screenHeight;

    private DrawListener drawListener;

    /**
     * Points of the stroke in progress, replaced by a new list on each ACTION_DOWN.
     */
    private List<WhiteboardMessage.Point> points;

    /**
     * Without this flag every touch is refused and reported through onNotPermitted.
     */
    private boolean optionPermission;

    public VcDoodleView(Context context) {
        super(context);
    }

    public VcDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcDoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VcDoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    @Override
    protected void initPaint(Context context) {
        super.initPaint(context);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 是否同屏
     *
     * @param srcWidth  原始宽度
     * @param srcHeight 原始高度
     */
    private boolean isScreenSize(float srcWidth, float srcHeight) {
        // Exact match only; any difference sends the points through scaling.
        return srcWidth == screenWidth && srcHeight == screenHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            if (bitmapPaint == null) {
                bitmapPaint = new Paint(Paint.DITHER_FLAG);
            }
            // Centres the bitmap and clamps negative offsets to 0, so a bitmap larger than the
            // view starts at its top-left corner.
            int left = (screenWidth - bitmap.getWidth()) / 2;
            int top = (screenHeight - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, left > 0 ? left : 0, top > 0 ? top : 0, bitmapPaint);
        }
        if (path != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (!isDoodleEnabled()) {
            return result;
        }
        // Returning false here on the down event means the view receives none of the rest of that
        // gesture.
        if (optionPermission) {
            if (drawListener != null) {
                drawListener.onTouchDown();
            }
        } else {
            if (drawListener != null) {
                drawListener.onNotPermitted();
            }
            return result;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float toX = event.getX();
        float toY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Each new stroke gets a fresh list, so a list already given to onStrokeEnd is not
                // cleared.
                this.points = new ArrayList<WhiteboardMessage.Point>();
                if (bitmap == null) {
                    //每一次独立的点集制定一个canvas，在这里创建一个canvas，用于离屏绘制
                    bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (drawListener != null) {
                    // Called before the up point is appended below, on the same list object.
                    drawListener.onStrokeEnd(this.points);
                }
            }
            break;
        }
        WhiteboardMessage.Point point2 = new WhiteboardMessage.Point();
        point2.setX(toX);
        point2.setY(toY);
        this.points.add(point2);
        result = super.onTouchEvent(event);

        return result;
    }

    /**
     * Left empty: this view creates its offscreen bitmap itself, in onTouchEvent, drawBackground
     * and drawPoints.
     */
    @Override
    protected void initBitmap(int w, int h, int oldw, int oldh) {
    }

    public void onBitmapLoaded(Bitmap bitmap, int outWidth, int outHeight) {
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    /**
     * Draws a whiteboard's background picture under the strokes, scaled from the sender's scene
     * (screenW x screenH) to this view's size.
     */
    public void drawBackground(Bitmap background, int screenW, int screenH) {
        // Before the first layout the view size is 0, so nothing is drawn.
        if (background == null || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        // A scene size of 0 or less means no scaling. Example: a 1920x1080 scene on a 960x540 view
        // gives 0.5, so a 1920x1080 background fills the 960x540 destination.
        float scaleX = screenW > 0 ? (float) screenWidth / screenW : 1f;
        float scaleY = screenH > 0 ? (float) screenHeight / screenH : 1f;
        int width = Math.round(background.getWidth() * scaleX);
        int height = Math.round(background.getHeight() * scaleY);
        android.graphics.Rect dst = new android.graphics.Rect(0, 0, width, height);
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
        }
        canvas.drawBitmap(background, null, dst, bitmapPaint);
        invalidate();
    }

    /**
     * 画已保存的手写点集
     *
     * @param pointList 手写点集
     * @param paint2    画笔
     * @param screenW   场景宽度
     * @param screenH   场景高度
     */
    public void drawPoints(List<WhiteboardMessage.Point> pointList, WhiteboardMessage.Paint paint2, int screenW, int screenH) {
        // Action 1 keeps the full stroke width.
        drawPoints(pointList, paint2, screenW, screenH, 1);
    }

    /**
     * 画手写点集
     *
     * @param pointList 手写点集
     * @param paint2    画笔
     * @param screenW   场景宽度
     * @param screenH   场景高度
     * @param action    手写事件
     */
    public void drawPoints(List<WhiteboardMessage.Point> pointList, WhiteboardMessage.Paint paint2, int screenW, int screenH, int action) {
        if (bitmap == null) {
            //每一次独立的点集制定一个canvas，在这里创建一个canvas，用于离屏绘制
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        String color = paint2.getColor();
        Integer size = paint2.getSize();
        // Width is the small dimension when size is null, otherwise size times density, halved for
        // an action above 1; for example size 4 at density 3 gives 12 px, or 6 px with action 2.
        if (size == null) {
            if (action > 1) {
                setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.vc_paint_small_size) / 2);
            } else {
                setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.vc_paint_small_size));
            }
        } else {
            if (action > 1) {
                setStrokeWidth(size * density / 2);
            } else {
                setStrokeWidth(size * density);
            }
        }
        // An empty or unparseable colour falls back to vc_paint_read_color.
        if (StringUtils.isEmpty(color)) {
            setColor(getResources().getColor(R.color.vc_paint_read_color));
        } else {
            try {
                setColor(Color.parseColor(color));
            } catch (Exception e) {
                setColor(getResources().getColor(R.color.vc_paint_read_color));
            }
        }
        if (path == null) {
            path = new Path();
        } else {
            // Reuses the path, so only the latest point set remains in the live path that onDraw
            // paints.
            path.rewind();
        }
        float targetX = 0, targetY = 0;
        int i = 0;
        for (WhiteboardMessage.Point point2 : pointList) {
            float toX = 0, toY = 0;
            if (i == 0) {
                if (isScreenSize(screenW, screenH)) {
                    targetX = point2.getX();
                    targetY = point2.getY();
                } else {
                    // Maps scene coordinates to view pixels: a point at (540, 960) in a 1080x1920
                    // scene lands at (360, 640) on a 720x1280 view.
                    targetX = point2.getX() * screenWidth / screenW;
                    targetY = point2.getY() * screenHeight / screenH;
                }
                path.moveTo(targetX, targetY);
                i++;
                continue;
            }
            if (isScreenSize(screenW, screenH)) {
                toX = point2.getX();
                toY = point2.getY();
            } else {
                toX = point2.getX() * screenWidth / screenW;
                toY = point2.getY() * screenHeight / screenH;
            }
            float previousX = targetX;
            float previousY = targetY;
            // Smooths the line: each curve uses the previous point as its control and ends halfway
            // to the next point.
            path.quadTo(previousX, previousY, (toX + previousX) / 2, (toY + previousY) / 2);
            i++;
            targetX = toX;
            targetY = toY;
        }
        // Closes the gap between the last midpoint and the true final point.
        path.lineTo(targetX, targetY);
        // Draws into the bitmap so the stroke remains after the path is rewound; invalidate then
        // repaints.
        canvas.drawPath(path, paint);
        invalidate();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setOptionPerssion(boolean optionPerssion) {
        this.optionPermission = optionPerssion;
    }

    /**
     * 清除画布
     */
    public void clearCanvas() {
        if (path != null) {
            path.rewind();
        }
        if (canvas != null) {
            canvas = null;
        }
        // Recycling frees the pixels, and the null fields make the next draw create a new bitmap
        // at the current size.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        invalidate();
    }

    private android.os.HandlerThread readerThread;

    private android.os.Handler readerHandler;

    /** The density stroke sizes are multiplied by. */
    public void setPaintDensity(float density) {
        this.density = density;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /** A handler of a background thread that reads strokes before they are drawn here. */
    public synchronized android.os.Handler getReaderHandler() {
        if (readerHandler == null) {
            readerThread = new android.os.HandlerThread("doodle-reader");
            readerThread.start();
            readerHandler = new android.os.Handler(readerThread.getLooper());
        }
        return readerHandler;
    }

    /** Draws with a "#rrggbb" colour; an empty or bad one falls back to vc_paint_read_color. */
    public void setPaintColor(String color) {
        if (StringUtils.isEmpty(color)) {
            setColor(getResources().getColor(R.color.vc_paint_read_color));
            return;
        }
        try {
            setColor(Color.parseColor(color));
        } catch (Exception e) {
            setColor(getResources().getColor(R.color.vc_paint_read_color));
        }
    }

    /** Draws with a stroke of size (the small size when null), halved for an action above 1. */
    public void setPaintSize(Integer size, int action) {
        // Same width rule as drawPoints.
        float width = size == null ? getResources().getDimensionPixelOffset(R.dimen.vc_paint_small_size)
                : size * density;
        setStrokeWidth(action > 1 ? width / 2 : width);
    }

    /** Draws with the colour and size of a paint. */
    public void applyPaintStyle(WhiteboardMessage.Paint style) {
        if (style == null) {
            return;
        }
        setPaintColor(style.getColor());
        // Uses action 1, so the stroke is full width.
        setPaintSize(style.getSize(), 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (this) {
            if (readerThread != null) {
                readerThread.quit();
                readerThread = null;
                readerHandler = null;
            }
        }
    }
}
