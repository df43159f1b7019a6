/*
 * Runs a callback once on the main looper after a delay. Each tagged timer is registered in a
 * TimerManager while it counts, so another timer or a screen can cancel it by tag. Both fire and
 * cancel clear running and take the timer out of the manager, so a finished or cancelled timer
 * holds no entry.
 */
package cn.soldalix.groups.utils.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A one-shot timer on the main thread, built by {@link TimerManager#newBuilder()}: after its
 * delay it calls its callback once, unless it was cancelled (by itself or by its tag).
 */
public class Timer {

    /** Called on the main thread when the delay has passed. */
    public interface Callback {
        void onTimeout();
    }

    /**
     * Bound to the main looper, so the callback runs on the main thread whichever thread calls
     * start.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final TimerManager manager;
    private final String tag;
    private final long delayMillis;
    private Callback callback;
    private boolean running;

    /**
     * running is cleared before the callback runs, so isRunning already reads false inside
     * onTimeout.
     */
    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            running = false;
            manager.remove(Timer.this);
            if (callback != null) {
                callback.onTimeout();
            }
        }
    };

    Timer(TimerManager manager, String tag, long delayMillis) {
        this.manager = manager;
        this.tag = tag;
        this.delayMillis = delayMillis;
    }

    public Timer setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts counting; a timer already running with the same tag is cancelled first. */
    public Timer start() {
        // Registering comes first, so any older timer with the same tag is cancelled before this
        // one is posted. A null tag skips registration, and then only cancel on this object stops
        // the timer.
        manager.add(this);
        running = true;
        HANDLER.postDelayed(fire, delayMillis);
        return this;
    }

    public void cancel() {
        HANDLER.removeCallbacks(fire);
        running = false;
        manager.remove(this);
    }

    /** Builds a timer of a tag and a delay. */
    public static class Builder {
        private final TimerManager manager;
        private String tag;
        private long delayMillis;

        Builder(TimerManager manager) {
            this.manager = manager;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDelay(long delay, TimeUnit unit) {
            this.delayMillis = unit.toMillis(delay);
            return this;
        }

        public Timer build() {
            return new Timer(manager, tag, delayMillis);
        }
    }
}
