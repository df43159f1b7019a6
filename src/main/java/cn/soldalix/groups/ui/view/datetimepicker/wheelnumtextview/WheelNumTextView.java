/*
 * Draws seven rows: the current item and three neighbours on each side, the outermost beyond the
 * five visible rows, so a row sliding in during a drag is already drawn. dragOffset holds the part
 * of a drag smaller than one row, and every full item height of travel calls moveBy. moveBy goes
 * through setCurrentItem, which is where drags change the current item and notify listeners. On
 * release the leftover offset either snaps one more row or is dropped. Out-of-range indices wrap
 * on a cyclic wheel and are refused otherwise.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the current item in the middle in the value colour (with an optional label
 * after it), its neighbours above and below in the item colour. Dragging up or down moves the
 * current item one row per item height; a cyclic wheel wraps around.
 */
public class WheelNumTextView extends View {

    /**
     * The view's height in rows; the middle row is the current item.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    /**
     * setCurrentItem and setAdapter keep this within [0, count) whenever there are items; it is 0
     * on an empty wheel.
     */
    private int currentItem;
    private boolean cyclic;
    private String label;
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private float lastTouchY;
    /**
     * Pixels dragged but not yet turned into row steps; positive when the finger moved down. After
     * each move it stays within one item height either side of zero.
     */
    private float dragOffset;

    public WheelNumTextView(Context context) {
        this(context, null);
    }

    public WheelNumTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 16sp converted with scaledDensity: a density of 3.0 gives 48px for both paints.
        float size = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        itemPaint.setTextSize(size);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(0xFF999999);
        valuePaint.setTextSize(size);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(0xFF000000);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Clamped when the new adapter has fewer items: current item 30 with 28 items becomes 27,
        // and an empty adapter gives 0. Listeners are not told, since setCurrentItem is bypassed.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps into range: with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11 and 13
            // becomes 1.
            index = ((index % count) + count) % count;
        }
        // Setting the same index again calls no listener and does not redraw.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Notifies through a copy, so a listener can add or remove listeners during the call
            // without breaking the loop.
            for (OnWheelChangedListener l : new ArrayList<>(changedListeners)) {
                l.onWheelChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    /** Moves to the item (the move is not animated). */
    public void scrollToItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    /** Text size in pixels. */
    public void setTextSize(float px) {
        itemPaint.setTextSize(px);
        valuePaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemPaint.setColor(color);
        invalidate();
    }

    public void setValueTextColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    public void addOnWheelChangedListener(OnWheelChangedListener listener) {
        // Null and already added listeners are ignored, so each one is called once per change.
        if (listener != null && !changedListeners.contains(listener)) {
            changedListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changedListeners.remove(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // 1.6 times the font height: ascent -38 and descent 10 give 48 × 1.6 = 76.8, rounded up to
        // 77.
        return (int) Math.ceil((fm.descent - fm.ascent) * 1.6f);
    }

    /**
     * Returns null on an empty wheel and past the ends of a non-cyclic one; onDraw skips those
     * rows, leaving the ends blank.
     */
    private String textAt(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItemText(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width in '0' widths: the longest text plus two. With no adapter, 4 is assumed; for
        // example, length 2 and a 30px '0' give 120px before padding and label.
        int maxLength = adapter == null ? 4 : Math.max(adapter.getMaxLength(), 1);
        int width = (int) (valuePaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        if (label != null) {
            width += (int) valuePaint.measureText(label);
        }
        // Five rows plus padding; resolveSize then fits the width and height to the parent's
        // specs.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Centres the text's height on the middle: centerY 190, ascent -38 and descent 10 give a
        // baseline of 190 + 14 = 204.
        float baseline = centerY - (fm.ascent + fm.descent) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = textAt(currentItem + i);
            if (text == null) {
                continue;
            }
            // Every row shifts by the same dragOffset, so the whole wheel follows the finger
            // between steps.
            float y = baseline + i * itemHeight + dragOffset;
            if (i == 0) {
                canvas.drawText(label == null ? text : text + label, centerX, y, valuePaint);
            } else {
                canvas.drawText(text, centerX, y, itemPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Stops parents from intercepting, so a scrolling parent cannot take over the
                // vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                // A finger moving down brings earlier items to the middle: itemHeight 77 and an
                // offset of 160 make two moveBy(-1) steps and leave 6.
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                int itemHeight = getItemHeight();
                while (dragOffset >= itemHeight) {
                    dragOffset -= itemHeight;
                    moveBy(-1);
                }
                while (dragOffset <= -itemHeight) {
                    dragOffset += itemHeight;
                    moveBy(1);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps one more row when more than half a row is left: an offset of 40 against
                // half of 77 (38.5) steps once.
                if (Math.abs(dragOffset) > getItemHeight() / 2f) {
                    moveBy(dragOffset > 0 ? -1 : 1);
                }
                dragOffset = 0;
                invalidate();
                return true;
        }
        // Actions other than down, move, up and cancel go to View's default handling.
        return super.onTouchEvent(event);
    }

    private void moveBy(int delta) {
        int target = currentItem + delta;
        int count = getItemsCount();
        // At the end of a non-cyclic wheel the offset is reset, which ends the while loops in
        // onTouchEvent and stops the rows from following the finger past the end.
        if (!cyclic && (target < 0 || target >= count)) {
            dragOffset = 0;
            return;
        }
        setCurrentItem(target);
    }
}
