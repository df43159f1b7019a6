package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import cn.soldalix.groups.R;

/**
 * 操作StateDrawable工具
 */
public class StateDrawableUtil {

    /**
     * 创建一个 pressed selector
     *
     * @param context  {@link android.content.Context}
     * @param nonPress 资源 id，非 pressed 的
     * @param drawable 资源 id，pressed 后显示的资源
     * @return 新创建的 {@link android.graphics.drawable.StateListDrawable}
     */
    public static StateListDrawable createPressedSelector(Context context, int nonPress, int drawable) {
        // The pressed state is added first because a StateListDrawable uses the first matching
        // state; the empty set matches everything and must come last.
        StateListDrawable d = new StateListDrawable();
        Drawable pressed = context.getResources().getDrawable(drawable);
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[]{}, context.getResources().getDrawable(nonPress));
        return d;
    }

    /**
     * 创建一个 pressed selector
     *
     * @param context  {@link android.content.Context}
     * @param nonPress 非 pressed 时显示的 {@link Drawable}
     * @param color    颜色资源 id，pressed 后显示的圆角背景颜色
     * @return 新创建的 {@link android.graphics.drawable.StateListDrawable}
     */
    public static StateListDrawable createBubbleSelector(Context context, Drawable nonPress, int color) {
        StateListDrawable d = new StateListDrawable();
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius reuses the bubble margin dimension. The stroke is 0.5dp, white.
        drawable.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.chat_bubble_left_margin_left));
        drawable.setStroke(KeyboardUtils.dpToPx(context, 0.5f), context.getResources().getColor(R.color.white));
        drawable.setColor(context.getResources().getColor(color));
        // Alpha runs from 0 to 255, so 180 is about 70% opaque.
        drawable.setAlpha(180);
        d.addState(new int[]{android.R.attr.state_pressed}, drawable);
        d.addState(new int[]{}, nonPress);
        return d;
    }

    /**
     * 创建一个 selected selector
     *
     * @param context  {@link android.content.Context}
     * @param nonPress 非 selected 时显示的 {@link Drawable}
     * @param color    颜色资源 id，selected 后显示的颜色
     * @return 新创建的 {@link android.graphics.drawable.StateListDrawable}
     */
    public static StateListDrawable createSelectedSelector(Context context, Drawable nonPress, int color) {
        StateListDrawable d = new StateListDrawable();
        ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(color));
        // Selected is added before the empty catch-all state, which would otherwise always win.
        d.addState(new int[]{android.R.attr.state_selected}, drawable);
        d.addState(new int[]{}, nonPress);
        return d;
    }
}
