/*
 * A ring or pie progress indicator drawn as three arcs on one rectangle: a full background circle,
 * a secondary arc and a primary arc. The two progress arcs start at the top and sweep clockwise by
 * percent. Colours, fill mode, stroke widths and blur are read from the CircleProgressBar
 * attributes once, at construction. setProgress and setSecondaryProgress store a value and request
 * a redraw.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.ui.R;

public class CircleProgressBar extends View {

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint secondaryPaint;

    private float strokeWidth;
    private float progressStrokeWidth;

    /**
     * When true, arcs are drawn as filled wedges joined to the centre; when false, they are drawn
     * as strokes.
     */
    private boolean fill;

    /**
     * A percentage of the circle, where 100 is a full turn.
     */
    private int progress;
    private int secondaryProgress;

    private RectF rect = new RectF();

    public CircleProgressBar(Context context) {
        // This constructor skips initAttributes, so the paints keep their default colour and style
        // and both stroke widths stay 0.
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        initAttributes(attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        initAttributes(attrs, defStyleAttr);
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgressBar,
                defStyleAttr,
                0);

        int bgColor = a.getColor(R.styleable.CircleProgressBar_bgColor,
                0xFF999999);
        bgPaint.setColor(bgColor);

        int progressColor = a.getColor(R.styleable.CircleProgressBar_progressColor,
                0xFFFFFFFF);
        progressPaint.setColor(progressColor);

        int secondaryProgressColor = a.getColor(R.styleable.CircleProgressBar_secondaryProgressColor,
                0xFFCCCCCC);
        secondaryPaint.setColor(secondaryProgressColor);

        fill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
        // In fill mode both stroke widths stay 0, so the arc rectangle is inset only by padding.
        if (!fill) {
            strokeWidth = a.getDimension(R.styleable.CircleProgressBar_strokeWidth, 4);
            progressStrokeWidth = a.getDimension(R.styleable.CircleProgressBar_progressStrokeWidth, 0);
            // A progress stroke width of 0, the default, falls back to the background stroke
            // width.
            if (progressStrokeWidth == 0) {
                progressStrokeWidth = strokeWidth;
            }

            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setStrokeWidth(strokeWidth);

            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(progressStrokeWidth);

            secondaryPaint.setStyle(Paint.Style.STROKE);
            secondaryPaint.setStrokeWidth(progressStrokeWidth);
        }

        // 设置模糊阴影
        float maskRadius = a.getDimension(R.styleable.CircleProgressBar_blurMaskRadius, 0);
        // Only a positive radius adds a blur; SOLID keeps the shape opaque inside and blurs
        // outward.
        if (maskRadius > 0) {
            bgPaint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.SOLID));
            progressPaint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.SOLID));
            secondaryPaint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.SOLID));
        }

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is inset by half the thicker stroke, rounded up, so strokes are not
        // clipped at the view edge; for example, widths 4 and 7 give ceil(3.5) = 4.
        float radius = (float) Math.ceil(Math.max(strokeWidth, progressStrokeWidth) / 2);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int l = getPaddingLeft();
        int r = getPaddingRight();
        int t = getPaddingTop();
        int b = getPaddingBottom();
        rect.set(radius + l, radius + t, w - radius - r, h - radius - b);
        canvas.drawArc(rect, 0, 360, fill, bgPaint);
        // Drawn before the primary arc, so the primary arc stays on top where they overlap.
        canvas.drawArc(rect, -90, (float) secondaryProgress * 360 / 100, fill, secondaryPaint);
        // A start of -90 is 12 o'clock. Progress 25 sweeps 25*360/100 = 90 degrees, reaching 3
        // o'clock. The float cast keeps fractions, so 33 gives 118.8.
        canvas.drawArc(rect, -90, (float) progress * 360 / 100, fill, progressPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate also works when called off the UI thread.
        postInvalidate();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        postInvalidate();
    }
}
