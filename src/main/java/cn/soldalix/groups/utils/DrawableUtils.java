/*
 * Loads an app drawable and returns a tinted copy of it, or null when the resource yields none.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawable helpers: a drawable of the app tinted in one colour.
 */
public class DrawableUtils {

    /** The drawable resource tinted with the colour (a colour value, not a resource id); null when absent. */
    public static Drawable tint(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // mutate() keeps the tint from reaching other drawables that share the same resource
        // state; the wrapped copy is what gets tinted and returned.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
