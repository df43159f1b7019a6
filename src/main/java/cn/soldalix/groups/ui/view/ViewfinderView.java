/*
 * Draws the overlay over the camera preview while scanning. On each draw it reads the framing rect
 * from the CameraController, darkens everything outside it and paints either the result bitmap or
 * the scanning visuals. The scanning visuals are green corner marks, a scan-line bitmap that moves
 * down the frame, and up to two centred text lines. In scanning mode each draw schedules a redraw
 * of the frame area 10 ms later, which drives the animation. Nothing is drawn until setZXing has
 * supplied the controller and it returns a framing rect.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.camera.CameraController;
import cn.soldalix.groups.utils.StringUtils;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scanning line
 * animation.
 */
public final class ViewfinderView extends View {
    /**
     * Length of the four colored corners
     */
    private int cornerLength;

    /**
     * Top of the scan line; it moves 5 px per draw and wraps back to frame.top.
     */
    private int scanLineY;

    private int scanBottom;

    private final int maskColor;

    private final int resultColor;

    private Paint paint;

    private Bitmap resultBitmap;

    private CameraController scanRegionProvider;

    private String scanText;
    private String scanTipText;

    private float density;

    /**
     * Makes the scan line start at the top of the first framing rect seen.
     */
    boolean initialized;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Corner length in pixels, 15 dp; at density 3 this is 45 px.
        cornerLength = (int) (15 * density);
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (scanRegionProvider == null) {
            return; // not ready yet, early draw before done configuring
        }
        Rect frame = scanRegionProvider.getFramingRect();
        if (frame == null) {
            return;
        }

        if (!initialized) {
            initialized = true;
            scanLineY = frame.top;
            scanBottom = frame.bottom;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four rects cover the area above, left of, right of and below the frame. The side strips
        // run to frame.bottom + 1 so they meet the bottom strip.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(0xFF);
            // Alpha is set to 0xFF first because the paint is shared and the mask colour may have
            // left it partly transparent.
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {

            // Draw the four green corners of the framing rect
            paint.setColor(0xFF00FF00);
            // Each corner is two 5 px thick bars, each cornerLength long.
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength,
                    frame.top + 5, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 5, frame.top
                    + cornerLength, paint);
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right,
                    frame.top + 5, paint);
            canvas.drawRect(frame.right - 5, frame.top, frame.right, frame.top
                    + cornerLength, paint);
            canvas.drawRect(frame.left, frame.bottom - 5, frame.left
                    + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength,
                    frame.left + 5, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom - 5,
                    frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 5, frame.bottom - cornerLength,
                    frame.right, frame.bottom, paint);

            // Draw "scanning line"
            scanLineY += 5;
            // With a frame from y 300 to 900, the line returns to the top after 120 draws.
            if (scanLineY >= frame.bottom) {
                scanLineY = frame.top;
            }
            Rect redLineRect = new Rect();
            redLineRect.left = frame.left;
            redLineRect.right = frame.right;
            redLineRect.top = scanLineY;
            redLineRect.bottom = scanLineY + 18;
            // The line bitmap is stretched to the frame's width and an 18 px height, and the
            // drawable is fetched again on every draw.
            canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.qrcode_scan_line)).getBitmap(), null, redLineRect, paint);

            if (!StringUtils.isEmpty(scanText)) {
                paint.setColor(getContext().getResources().getColor(R.color.white));
                paint.setTextSize(16 * density);
                // setColor replaces the alpha, so the faint 0x40 alpha is applied after it.
                paint.setAlpha(0x40);
                paint.setTypeface(Typeface.create("System", Typeface.BOLD));
                float textWidth = paint.measureText(scanText);
                // Centred horizontally, with its baseline 30 dp below the frame; the tip text uses
                // 54 dp, so it sits under this line.
                canvas.drawText(scanText, (width - textWidth) / 2.0f, frame.bottom + 30 * density, paint);
            }

            if (!StringUtils.isEmpty(scanTipText)) {
                paint.setColor(getContext().getResources().getColor(R.color.white));
                paint.setTextSize(16 * density);
                paint.setAlpha(0x40);
                paint.setTypeface(Typeface.create("System", Typeface.BOLD));
                float textWidth = paint.measureText(scanTipText);
                canvas.drawText(scanTipText, (width - textWidth) / 2.0f, frame.bottom + 54 * density, paint);
            }

            // Request another update at the animation interval
            postInvalidateDelayed(10, frame.left, frame.top, frame.right,
                    frame.bottom);
        }
    }

    public void setScanText(String scanText) {
        this.scanText = scanText;
    }

    public void setScanTipText(String scanTipText) {
        this.scanTipText = scanTipText;
    }

    public void setZXing(CameraController scanRegionProvider) {
        this.scanRegionProvider = scanRegionProvider;
    }

    /**
     * Clears the result bitmap and returns to the live scanning display.
     */
    public void clearResult() {
        // Switching back to the scanning branch restarts the delayed redraw loop.
        resultBitmap = null;
        invalidate();
    }
}
