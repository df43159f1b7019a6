// Stand-in for TouchGallery's TouchImageView: an image view that fits its picture in the view and
// zooms it with a pinch (1x to 4x); resetScale() returns to the fitted picture.
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                ensureMatrix();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** True while the picture is zoomed in, so a pager should leave the swipe to this view. */
    public boolean isZoomed() {
        return scale > 1f;
    }

    public void resetScale() {
        scale = 1f;
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetScale();
    }

    private void ensureMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZoomed() && !scaleDetector.isInProgress()) {
                    // The pan is not kept inside the picture's edges here, so it can be dragged
                    // off the view; TouchGallery's view stops it at the borders.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        boolean handled = super.onTouchEvent(event);
        return isZoomed() || scaleDetector.isInProgress() || handled;
    }
}
