/*
 * Offers brush colours and sizes as two rows of round, tappable views, each tagged with its enum
 * constant. A tap calls setColor or setSize, which ignore null or unchanged values. Otherwise they
 * store the choice, redraw every outline through refresh, and then notify the callback. Size dots
 * are filled with the current colour, so they preview the brush. getStrokeWidth turns a Size into
 * pixels for the drawing code.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Brush panel of the doodle screens: a row of colour swatches and a row of stroke sizes. The
 * chosen colour and size are kept by the panel and reported to its callback on every change.
 */
public class PaintPanelView extends LinearLayout {

    /**
     * Brush colours offered by the panel.
     */
    public enum Color {
        RED(0xFFFF0000),
        BLACK(0xFF000000),
        BLUE(0xFF0000FF),
        GREEN(0xFF00AA00),
        YELLOW(0xFFFFCC00),
        WHITE(0xFFFFFFFF);

        private final int color;

        Color(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Brush sizes offered by the panel; getSize() is the stroke width in dp.
     */
    public enum Size {
        SMALL(2),
        MEDIUM(4),
        LARGE(8);

        private final int size;

        Size(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    public interface OnPaintChangeListener {
        void onColorChanged(PaintPanelView view, Color color);

        void onSizeChanged(PaintPanelView view, Size size);
    }

    /**
     * Stroke width in pixels for the given size on this device.
     */
    public static float getStrokeWidth(Context context, Size size) {
        // For example, MEDIUM (4dp) on a density 2 screen gives 8px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getSize(),
                context.getResources().getDisplayMetrics());
    }

    private Color color = Color.RED;
    private Size size = Size.SMALL;
    private OnPaintChangeListener callback;
    private LinearLayout colorRow;
    private LinearLayout sizeRow;

    public PaintPanelView(Context context) {
        super(context);
        init(context);
    }

    public PaintPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaintPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        colorRow = new LinearLayout(context);
        colorRow.setOrientation(HORIZONTAL);
        colorRow.setGravity(Gravity.CENTER_VERTICAL);
        sizeRow = new LinearLayout(context);
        sizeRow.setOrientation(HORIZONTAL);
        sizeRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(colorRow);
        addView(sizeRow);
        for (final Color c : Color.values()) {
            View swatch = new View(context);
            LayoutParams lp = new LayoutParams(dp(28), dp(28));
            lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            // The tag carries the enum constant, so refresh can tell which colour a swatch stands
            // for without a separate index.
            swatch.setTag(c);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(c);
                }
            });
            colorRow.addView(swatch, lp);
        }
        for (final Size s : Size.values()) {
            View dot = new View(context);
            // The dot's diameter grows with the brush: SMALL 16dp, MEDIUM 20dp, LARGE 28dp.
            int d = dp(12 + s.getSize() * 2);
            LayoutParams lp = new LayoutParams(d, d);
            lp.setMargins(pad, pad / 2, pad, pad / 2);
            // Centres dots of different diameters vertically within the size row.
            lp.gravity = Gravity.CENTER_VERTICAL;
            dot.setTag(s);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSize(s);
                }
            });
            sizeRow.addView(dot, lp);
        }
        // Draws the first outlines for the defaults RED and SMALL; no callback fires here.
        refresh();
    }

    private int dp(int value) {
        // The result is truncated to int; for example, 28dp at density 1.5 gives 42px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Redraws the swatches: the chosen colour and size get a thick outline.
     */
    private void refresh() {
        for (int i = 0; i < colorRow.getChildCount(); i++) {
            View v = colorRow.getChildAt(i);
            Color c = (Color) v.getTag();
            // A new drawable is built for each view on each refresh, so every swatch keeps its own
            // outline width.
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(c.getColor());
            // The chosen colour gets a 3dp outline and the others 1dp, all grey, so a white swatch
            // stays visible.
            bg.setStroke(c == color ? dp(3) : dp(1), 0xFF888888);
            v.setBackgroundDrawable(bg);
        }
        for (int i = 0; i < sizeRow.getChildCount(); i++) {
            View v = sizeRow.getChildAt(i);
            Size s = (Size) v.getTag();
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            // Size dots take the chosen colour, which is why a colour change must also refresh the
            // size row.
            bg.setColor(color.getColor());
            bg.setStroke(s == size ? dp(3) : dp(1), 0xFF888888);
            v.setBackgroundDrawable(bg);
        }
    }

    public void setCallback(OnPaintChangeListener callback) {
        this.callback = callback;
    }

    public Color getColor() {
        return color;
    }

    public Size getSize() {
        return size;
    }

    public void setColor(Color color) {
        // Returning early on the current value avoids a redundant redraw and callback; null leaves
        // the colour unchanged.
        if (color == null || color == this.color) {
            return;
        }
        this.color = color;
        refresh();
        // The callback runs after refresh, so the panel already shows the new colour when the
        // listener reacts.
        if (callback != null) {
            callback.onColorChanged(this, color);
        }
    }

    public void setSize(Size size) {
        // Follows the same rule as setColor: null or the current size changes nothing and reports
        // nothing.
        if (size == null || size == this.size) {
            return;
        }
        this.size = size;
        refresh();
        if (callback != null) {
            callback.onSizeChanged(this, size);
        }
    }
}
