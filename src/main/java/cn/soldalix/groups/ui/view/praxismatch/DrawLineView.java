/*
 * Keeps a list of point pairs, each with a copy of the paint current when it was added, and draws
 * them as straight lines across the whole view. setPointText sets how many points there are, which
 * fixes the row height, and drops every line. drawLine adds a pair and redraws. onDraw maps each
 * point to its edge and to the middle of its row.
 */
package cn.soldalix.groups.ui.view.praxismatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the matching lines between the two columns of a {@link PraxisMatchView}: a point number
 * names both side and row (even numbers are on the left edge, odd ones on the right, row n / 2),
 * and {@link #drawLine(int, int)} joins two points with the current paint.
 */
public class DrawLineView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * lines and linePaints run in parallel: index i of one belongs to index i of the other, so
     * they are always added to and cleared together.
     */
    private final List<int[]> lines = new ArrayList<>();
    private final List<Paint> linePaints = new ArrayList<>();
    private int pointCount;

    public DrawLineView(Context context) {
        this(context, null);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /** The paint of the lines drawn from now on. */
    public Paint getLinePaint() {
        return linePaint;
    }

    /** The points of the options; the lines drawn so far are cleared. */
    public void setPointText(List<?> points) {
        pointCount = points == null ? 0 : points.size();
        lines.clear();
        linePaints.clear();
        invalidate();
    }

    /** Joins the two points. */
    public void drawLine(int from, int to) {
        lines.add(new int[]{from, to});
        // A copy, so later changes to the shared paint, such as color or width, do not restyle
        // lines already drawn.
        linePaints.add(new Paint(linePaint));
        invalidate();
    }

    private float pointX(int point) {
        return point % 2 == 0 ? 0 : getWidth();
    }

    private float pointY(int point) {
        // The row count is the point count over two, rounded up, and at least one so the height is
        // never divided by zero. For example, 5 points and a height of 300 give 3 rows of 100, and
        // point 3 lands at x = width, y = 150.
        int rows = Math.max(1, (pointCount + 1) / 2);
        float rowHeight = getHeight() / (float) rows;
        return rowHeight * (point / 2) + rowHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < lines.size(); i++) {
            int[] line = lines.get(i);
            canvas.drawLine(pointX(line[0]), pointY(line[0]), pointX(line[1]), pointY(line[1]), linePaints.get(i));
        }
    }
}
