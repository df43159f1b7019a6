/*
 * A freehand drawing surface that records finger strokes into an off-screen white bitmap. A
 * touch-down starts a new path, moves extend it with smoothed curves, and touch-up paints the path
 * into the bitmap and resets it. onDraw shows the bitmap plus the stroke in progress. getBitmap
 * exposes the result, isDrawn reports whether a stroke began since the last clear, and clear wipes
 * the bitmap back to white.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CanvasView extends View {
    /**
     * Created in onSizeChanged at the view's size. A later size change replaces it with a blank
     * bitmap, and earlier strokes are lost.
     */
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Canvas canvas;
    private Paint paint;
    private Path path;
    public boolean drawing;
    private float lastX, lastY;
    /**
     * The minimum movement in pixels, along either axis, before a move adds to the path.
     */
    private final int tolerance = 4;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops parents such as scroll containers from taking over the gesture while the user
        // draws.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(10f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#FFFFFF"));
        canvas = new Canvas(bitmap);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pointX = event.getX();
        float pointY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(pointX, pointY);
                drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(pointX, pointY);
                break;
            case MotionEvent.ACTION_UP:
                drawPath();
                break;
            default:
                break;
        }
        return true;
    }

    private void touchStart(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= tolerance || dy >= tolerance) {
            // Curves toward the midpoint, using the last point as the control, which smooths the
            // line. Example: with last point (10,10), a touch at (12,15) has dy 5, which meets the
            // tolerance, so a curve to (11,12.5) is added. A touch at (12,13) adds nothing.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
        invalidate();
    }

    private void drawPath() {
        // Commits the finished stroke to the bitmap, so it survives the path reset.
        canvas.drawPath(path, paint);
        path.reset();
    }

    public boolean isDrawn() {
        return drawing;
    }

    public void clear() {
        // Clears every pixel, then refills the bitmap with white to match a fresh one.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        bitmap.eraseColor(Color.parseColor("#FFFFFF"));
        invalidate();
        drawing = false;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
