/*
 * Clips drawing to a circle centred in the view whose diameter is the shorter side.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to a circle (the largest one that fits the view).
 */
public class RoundImageView extends ImageView {

    /**
     * Reused on every draw so that onDraw allocates no new Path.
     */
    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        // A view with zero width or height gets no clip, because a circle of radius 0 would hide
        // everything.
        if (w > 0 && h > 0) {
            clipPath.reset();
            // For example, a 100x60 view gets a circle centred at (50, 30) with radius 30.
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            // save/restore limits the clip to this view's own drawing, so later drawing on the
            // same canvas is not clipped.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
