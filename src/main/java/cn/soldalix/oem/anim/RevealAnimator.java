package cn.soldalix.oem.anim;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Circular reveal of a full-screen panel: it grows from a point when shown and shrinks back to it
 * when hidden.
 */
public class RevealAnimator {
    private static final long DURATION = 300L;

    /** Makes the view visible, revealing it from (centerX, centerY). */
    public static void show(View view, int centerX, int centerY) {
        view.setVisibility(View.VISIBLE);
        if (!view.isAttachedToWindow()) {
            return;
        }
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, radius(view, centerX, centerY));
        animator.setDuration(DURATION);
        animator.start();
    }

    /** Shrinks the view toward (centerX, centerY); the listener hears the end (it hides the view). */
    public static void hide(View view, int centerX, int centerY, Animator.AnimatorListener listener) {
        if (!view.isAttachedToWindow()) {
            listener.onAnimationEnd(null);
            return;
        }
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, radius(view, centerX, centerY), 0f);
        animator.setDuration(DURATION);
        animator.addListener(listener);
        animator.start();
    }

    /** The distance from the point to the farthest corner of the view. */
    private static float radius(View view, int centerX, int centerY) {
        int dx = Math.max(centerX, view.getWidth() - centerX);
        int dy = Math.max(centerY, view.getHeight() - centerY);
        return (float) Math.hypot(dx, dy);
    }
}
