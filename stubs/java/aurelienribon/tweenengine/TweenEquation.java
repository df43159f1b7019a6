/*
 * Stand-in for the Universal Tween Engine's TweenEquation (see TweenAccessor).
 */
package aurelienribon.tweenengine;

/** An easing curve: maps elapsed time 0..1 to progress 0..1. */
public abstract class TweenEquation {

    public abstract float compute(float t);
}
