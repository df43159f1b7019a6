/*
 * A CheckBox that draws its button drawable itself in onDraw. The drawable is centred horizontally
 * and placed vertically by the view's gravity, instead of sitting at the usual start edge.
 * setButtonDrawable stores the drawable and wires up its callback and state. verifyDrawable and
 * drawableStateChanged keep it redrawing and showing the checked and pressed states.
 * setCenterIncludePadding chooses whether compound padding shifts the centre.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

/**
 * <p>设置 CompoundPadding 后，按钮置中的 CheckBox</p>
 * <p>支持：</p>
 * <ol>
 *     <li>设置容许padding避让，</li>
 *     <li>drawable 的显示状态(@see {@link Drawable#setState(int[])} ，这里主要是CheckBox 的样式)</li>
 * </ol>
 */
public class ButtonDrawableCenterCheckbox extends CheckBox {

    /**
     * Stays null until setButtonDrawable receives a non-null drawable; while it is null, onDraw
     * draws nothing extra.
     */
    private Drawable buttonDrawable;

    /**
     * When false, the default, centring uses the area inside the compound padding; when true, it
     * uses the full view size.
     */
    private boolean centerIncludePadding = false;

    public ButtonDrawableCenterCheckbox(Context context) {
        super(context);
    }

    public ButtonDrawableCenterCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonDrawableCenterCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pushes the view's current states, such as checked or pressed, into the drawable and
        // redraws, so a state-list drawable shows the matching image.
        if (null != buttonDrawable) {
            int[] state = getDrawableState();
            buttonDrawable.setState(state);
            invalidate();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // 自己绘制 buttonDrawable
        final Drawable buttonDrawable = this.buttonDrawable;
        if (null != buttonDrawable) {
            // Only the vertical bits of gravity choose the top; the horizontal position is always
            // centred.
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int buttonDrawableWidth = buttonDrawable.getIntrinsicWidth();
            final int buttonDrawableHeight = buttonDrawable.getIntrinsicHeight();
            final int right = getWidth();

            // 水平方向始终置中
            final int left;
            if (!centerIncludePadding) {
                // Worked example: width 100, drawable 20, compound padding left 30 and right 10
                // give left (100-20+30-10)/2 = 50. Including padding gives (100-20)/2 = 40.
                left = (right - buttonDrawableWidth + getCompoundPaddingLeft() - getCompoundPaddingRight()) / 2;
            } else {
                left = (right - buttonDrawableWidth) / 2;
            }
            // top toward up
            int top;
            switch (gravity) {
                case Gravity.CENTER_VERTICAL:
                    if (!centerIncludePadding) {
                        top = (getHeight() - buttonDrawableHeight + getCompoundPaddingTop() - getCompoundPaddingBottom()) / 2;
                    } else {
                        top = (getHeight() - buttonDrawableHeight) / 2;
                    }
                    break;

                // Example: height 60, drawable 20 and bottom padding 10 give top 30, so the
                // drawable ends just above the padding.
                case Gravity.BOTTOM:
                    if (!centerIncludePadding) {
                        top = getHeight() - buttonDrawableHeight - getCompoundPaddingBottom();
                    } else {
                        top = getHeight() - buttonDrawableHeight;
                    }
                    break;

                default:
                    // Top gravity, and any other vertical gravity, places the drawable at the very
                    // top and ignores padding.
                    top = 0;
                    break;
            }
            final int bottom = buttonDrawableHeight + top;

            buttonDrawable.setBounds(left, top, left + buttonDrawableWidth, bottom);
            buttonDrawable.draw(canvas);
        }
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        // super is not called, so the drawable appears only through onDraw. A null argument keeps
        // the current drawable and only refreshes the drawable state.
        if (d != null) {
            // The old drawable is detached and its scheduled callbacks are cancelled, so it no
            // longer asks this view to redraw.
            if (buttonDrawable != null) {
                buttonDrawable.setCallback(null);
                unscheduleDrawable(buttonDrawable);
            }
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
            buttonDrawable = d;
            buttonDrawable.setState(null);
            // Keeps the view at least as tall as the drawable.
            setMinHeight(buttonDrawable.getIntrinsicHeight());
        }
        refreshDrawableState();
    }

    /**
     * @param centerIncludePadding 是否把 padding 计入置中计算的范围
     * @see #buttonDrawable
     */
    public void setCenterIncludePadding(boolean centerIncludePadding) {
        this.centerIncludePadding = centerIncludePadding;
    }

    /**
     * Accepting this class's own drawable lets the invalidate and scheduling calls it makes
     * through its callback redraw this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // when user set Drawable by Drawable#setCallBack , return true.
        return super.verifyDrawable(who) || who == buttonDrawable;
    }
}
