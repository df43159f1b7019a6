/*
 * Stand-in for the Universal Tween Engine's BaseTween (see TweenAccessor).
 */
package aurelienribon.tweenengine;

/** A timed animation: its duration, its callback and the events the callback wants. */
public abstract class BaseTween<T> {

    protected float duration;
    protected float elapsed;
    protected boolean started;
    protected boolean finished;
    private TweenCallback callback;
    private int callbackTriggers = TweenCallback.COMPLETE;

    @SuppressWarnings("unchecked")
    public T setCallback(TweenCallback callback) {
        this.callback = callback;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCallbackTriggers(int flags) {
        this.callbackTriggers = flags;
        return (T) this;
    }

    /** Hands the tween to the manager, which moves it on each update. */
    @SuppressWarnings("unchecked")
    public T start(TweenManager manager) {
        manager.add(this);
        return (T) this;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Moves the tween on by delta time units. */
    void update(float delta) {
        if (finished) {
            return;
        }
        if (!started) {
            started = true;
            initialize();
            callCallback(TweenCallback.BEGIN);
            callCallback(TweenCallback.START);
        }
        // The tween runs straight from start to end with no delay, repeat or yoyo, unlike the
        // Universal Tween Engine, whose update honours all three.
        elapsed = Math.min(duration, elapsed + delta);
        apply(duration <= 0 ? 1f : elapsed / duration);
        if (elapsed >= duration) {
            finished = true;
            callCallback(TweenCallback.END);
            callCallback(TweenCallback.COMPLETE);
        }
    }

    /** Reads the start values when the tween begins. */
    protected abstract void initialize();

    /** Sets the target to the values at time fraction t (0..1). */
    protected abstract void apply(float t);

    private void callCallback(int type) {
        if (callback != null && (callbackTriggers & type) > 0) {
            callback.onEvent(type, this);
        }
    }
}
