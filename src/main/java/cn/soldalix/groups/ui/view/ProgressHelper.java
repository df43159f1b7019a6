/*
 * Stops a spinner ImageView both ways it can be animated: it clears any view Animation and stops
 * the drawable when that drawable is Animatable. A null view is ignored.
 */
package cn.soldalix.groups.ui.view;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Starts and stops a progress spinner shown by an ImageView: its view animation and an animated
 * drawable, whichever it has.
 */
public class ProgressHelper {

    public static void stopAnimation(ImageView view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        Drawable d = view.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
    }
}
