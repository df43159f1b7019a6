/*
 * Stand-in for the Universal Tween Engine (aurelienribon.tweenengine; not served by any registry
 * this project uses). Only what the panorama player calls.
 */
package aurelienribon.tweenengine;

/** Reads and writes the values of a target that a tween of a given type drives. */
public interface TweenAccessor<T> {

    /** Writes the current values into returnValues and returns how many there are. */
    int getValues(T target, int tweenType, float[] returnValues);

    void setValues(T target, int tweenType, float[] newValues);
}
