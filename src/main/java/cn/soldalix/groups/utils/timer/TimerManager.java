/*
 * Keeps one running timer per tag in a lock-guarded map behind a lazily created singleton. Timer
 * calls add when it starts and remove when it fires or is cancelled, and screens stop a timer by
 * tag through cancel.
 */
package cn.soldalix.groups.utils.timer;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the running {@link Timer}s by tag, so a screen can cancel its timer by the tag it
 * started it with.
 */
public class TimerManager {

    private static TimerManager instance;

    private final Map<String, Timer> timers = new HashMap<String, Timer>();

    public static synchronized TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public Timer.Builder newBuilder() {
        return new Timer.Builder(this);
    }

    /** Cancels the running timer of a tag, if any. */
    public void cancel(String tag) {
        Timer timer;
        synchronized (timers) {
            timer = timers.get(tag);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    void add(Timer timer) {
        String tag = timer.getTag();
        if (tag == null) {
            return;
        }
        Timer old;
        synchronized (timers) {
            // put returns the displaced timer, which is cancelled outside the lock. Its own remove
            // call then finds the new timer under the tag and leaves it in place.
            old = timers.put(tag, timer);
        }
        if (old != null && old != timer) {
            old.cancel();
        }
    }

    void remove(Timer timer) {
        String tag = timer.getTag();
        if (tag == null) {
            return;
        }
        synchronized (timers) {
            // Removes the entry only while it still maps to this timer, so a newer timer with the
            // same tag stays registered.
            if (timers.get(tag) == timer) {
                timers.remove(tag);
            }
        }
    }
}
