/*
 * A view that owns a screen-sized ARGB_8888 bitmap and a Canvas pointed at it; callers draw
 * strokes through getCanvas and getPaint, and onDraw copies the bitmap onto the view. init casts
 * the context to Activity to read the screen size, so the view must be created with an Activity
 * context. recycle frees the bitmap and clears the paint, canvas and draw paint, so setVcolor and
 * setVwidth need to run before it.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.KeyboardUtils;

/**
 * 在bitmap上绘制线条的控件
 *
 */
public class DrawView extends View {
    // 绘制线条画笔
    private Paint strokePaint;
    // 颜色
    private int color = Color.RED;
    // 画笔宽度
    private int strokeWidth = 3;
    private Paint drawPaint = new Paint();
    protected Canvas canvas;
    protected Bitmap bitmap;

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        strokePaint = new Paint(Paint.DITHER_FLAG);

        // 创建bitmap，并将bitmap设置到canvas
        if (bitmap == null) {
            try {
                // If allocation fails (Throwable also catches OutOfMemoryError), the error is
                // logged and bitmap stays null; onDraw then draws nothing.
                bitmap = Bitmap.createBitmap(KeyboardUtils.getScreenWidth((Activity) getContext()),
                        KeyboardUtils.getScreenHeight((Activity) getContext()), Bitmap.Config.ARGB_8888);
            } catch (Throwable throwable) {
                FileLogger.logErrorText(DrawView.class.getSimpleName(),"createBitmap error: "+throwable.getMessage());
            }
        }
        canvas = new Canvas();
        canvas.setBitmap(bitmap);

        // 描边模式
        strokePaint.setStyle(Paint.Style.STROKE);
        //抗锯齿效果
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        // postInvalidate may be called from any thread, so init is not tied to the UI thread.
        postInvalidate();

    }

    public void recycle() {
        // The bitmap is nulled only after recycling, so a second call finds it null and skips it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        strokePaint = null;
        canvas = null;
        drawPaint = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Paint getPaint() {
        return strokePaint;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(this.canvas);
        try {
            // The bitmap is drawn only while present and not recycled; any exception from drawing
            // is printed instead of thrown.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0f, 0f, drawPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 设置画笔颜色
     */
    public void setVcolor(int color) {
        // Applies the colour to strokePaint at once, so only strokes drawn afterwards use it.
        this.color = color;
        strokePaint.setColor(this.color);
    }

    /**
     * 设置画笔宽度
     *
     */
    public void setVwidth(int vwidth) {
        // Applies the width to strokePaint at once; the default width of 3 is only stored in the
        // field until this is called.
        this.strokeWidth = vwidth;
        strokePaint.setStrokeWidth(this.strokeWidth);
    }


}
