/*
 * Stand-in for the Universal Tween Engine's Tween (see TweenAccessor).
 */
package aurelienribon.tweenengine;

import java.util.HashMap;
import java.util.Map;

/** Moves a target's values from where they are to the given ones over the duration. */
public final class Tween extends BaseTween<Tween> {

    private static final Map<Class<?>, TweenAccessor<?>> accessors = new HashMap<Class<?>, TweenAccessor<?>>();

    public static void registerAccessor(Class<?> someClass, TweenAccessor<?> defaultAccessor) {
        accessors.put(someClass, defaultAccessor);
    }

    /** A tween of the given type moving target to the values set with {@link #target}. */
    public static Tween to(Object target, int tweenType, float duration) {
        Tween tween = new Tween();
        tween.target = target;
        tween.type = tweenType;
        tween.duration = duration;
        return tween;
    }

    private Object target;
    private int type;
    private float[] startValues = new float[0];
    private float[] targetValues = new float[0];
    private TweenEquation equation;
    private TweenAccessor<Object> accessor;

    public Tween target(float... targetValues) {
        this.targetValues = targetValues.clone();
        return this;
    }

    public Tween ease(TweenEquation easeEquation) {
        this.equation = easeEquation;
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initialize() {
        // Only the target's exact class is looked up here, while the engine also searches the
        // class's superclasses and accepts a target that is itself a TweenAccessor.
        accessor = (TweenAccessor<Object>) accessors.get(target.getClass());
        if (accessor == null) {
            throw new IllegalStateException("No TweenAccessor was found for the target");
        }
        float[] buffer = new float[Math.max(targetValues.length, 16)];
        int count = accessor.getValues(target, type, buffer);
        startValues = new float[count];
        System.arraycopy(buffer, 0, startValues, 0, count);
    }

    @Override
    protected void apply(float t) {
        // With no ease set, this tween moves linearly, while the engine's Tween.to gives every
        // tween a quadratic in-out ease to start with.
        float p = equation != null ? equation.compute(t) : t;
        int count = Math.min(startValues.length, targetValues.length);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = startValues[i] + (targetValues[i] - startValues[i]) * p;
        }
        accessor.setValues(target, type, values);
    }
}
