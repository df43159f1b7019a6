/*
 * Stand-in for the Universal Tween Engine's Quad equations (see TweenAccessor).
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

/** Quadratic easing. */
public abstract class Quad extends TweenEquation {

    /** Speeds up over the first half and slows down over the second. */
    public static final Quad INOUT = new Quad() {
        @Override
        public float compute(float t) {
            t *= 2;
            if (t < 1) {
                return 0.5f * t * t;
            }
            t -= 1;
            return -0.5f * (t * (t - 2) - 1);
        }
    };
}
