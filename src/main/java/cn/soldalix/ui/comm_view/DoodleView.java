/*
 * Finger-drawing view that keeps finished strokes on an offscreen bitmap and shows the stroke in
 * progress as a live path. onSizeChanged creates the bitmap and its canvas. onTouchEvent builds a
 * smoothed path from the touch points and, on release, paints it into that canvas. onDraw draws
 * the bitmap and then the current path on top. One shared paint holds the stroke style, so
 * setColor and setStrokeWidth affect later strokes.
 */
package cn.soldalix.ui.comm_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 涂鸦控件
 */
public class DoodleView extends View {

    /**
     * bitmap
     */
    protected Bitmap bitmap;

    /** The bitmap the drawing is made on; null until the view has a size. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 实例
     */
    protected Canvas canvas;
    /**
     * 绘制路径
     */
    protected Path path;
    /**
     * 画笔
     */
    protected Paint paint;
    /**
     * 画笔
     */
    protected Paint bitmapPaint;
    /**
     * 颜色
     */
    protected int color;
    /**
     * 线条宽度
     */
    protected float strokeWidth;
    // handle touch to draw
    /**
     * 最后一次x坐标
     */
    private float lastX;
    /**
     * 最后一次y坐标
     */
    private float lastY;
    /**
     * 允许涂鸦
     */
    private boolean doodleEnabled = true;

    public DoodleView(Context context) {
        super(context);
        initPaint(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    /**
     * Runs on every size change but creates the bitmap, its canvas and the dithering paint only
     * once; later sizes keep the first bitmap, and oldW/oldH are not used.
     */
    protected void initBitmap(int w, int h, int oldW, int oldH) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
        }
    }

    /**
     * 初始化画笔
     *
     * @param context 上下文
     */
    protected void initPaint(Context context) {
        // Stroke width and color stay at the Paint defaults until setStrokeWidth or setColor
        // stores a different value.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public boolean isDoodleEnabled() {
        return doodleEnabled;
    }

    /**
     * 清除绘制内容
     */
    public void clear() {
        // The canvas and bitmap exist only after the first onSizeChanged, so this must be called
        // once the view has a size. Resetting the path also removes the live stroke that onDraw
        // paints over the bitmap.
        Canvas canvas = this.canvas;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmap.eraseColor(Color.parseColor("#00000000"));
        if (path != null) {
            path.reset();
        }
        invalidate();
    }

    /**
     * 自定义涂鸦控件
     *
     * @param canvas 绘制对象
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bitmap first, then path, so the stroke being drawn appears above committed strokes.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        if (path != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        initBitmap(w, h, oldW, oldH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent handle the gesture.
        if (!doodleEnabled) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // Each press starts a fresh path; the previous one was already painted into the
                // bitmap on release.
                path = new Path();
                path.moveTo(x, y);
                invalidate();
                break;
            // 移动
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the midpoint to the new point is the
                // end, which smooths the line: from (10,10) with a touch at (20,30) the curve ends
                // at (15,20).
                path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
                invalidate();
                break;
            // 抬起
            case MotionEvent.ACTION_UP:
                // Closes the gap between the last midpoint and the final touch point before the
                // stroke is copied into the bitmap; the path stays set, so onDraw also paints it
                // until the next press replaces it.
                path.lineTo(lastX, lastY);
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                }
                invalidate();
                break;
            // 取消
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Consuming the press is what makes the view receive the following move and up events.
        return true;
    }

    /**
     * 设置颜色
     *
     * @param color 颜色
     */
    public void setColor(int color) {
        // Compared with the stored field, which starts at 0, so setColor(0) on a fresh view does
        // nothing. A change empties the live path so a half-drawn stroke is not redrawn in the new
        // color.
        if (this.color == color) {
            return;
        }
        this.color = color;
        if (this.path != null) {
            this.path.rewind();
        }
        this.paint.setColor(color);
    }

    /**
     * 设置是否可以涂鸦
     *
     * @param doodleEnabled true:可以涂鸦，false:不能涂鸦
     */
    public void setDoodleEnabled(boolean doodleEnabled) {
        this.doodleEnabled = doodleEnabled;
    }

    /**
     * 设置线条宽度
     *
     * @param w 线条宽度
     */
    public void setStrokeWidth(float w) {
        // Same rule as setColor: equal values, including 0 on a fresh view, are ignored, and a
        // change empties the live path.
        if (strokeWidth == w) {
            return;
        }
        this.strokeWidth = w;
        if (this.path != null) {
            this.path.rewind();
        }
        this.paint.setStrokeWidth(w);
    }
}
