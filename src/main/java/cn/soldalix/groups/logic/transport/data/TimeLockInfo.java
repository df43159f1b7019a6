/*
 * Holds a device time lock as a count, minutes, a time limit, a timer and an on switch, and writes
 * it back as JSON.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A time lock setting of a device, kept as JSON.
 */
public class TimeLockInfo {

    private int count;
    private int minutes;
    private String timeLimit;
    private int timer;
    private boolean enabled;

    public int getCount() {
        return count;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public boolean isEnabled() {
        return enabled;
    }
    /**
     * Writes every field with a new plain Gson, including a timer changed through setTimer, the
     * only field with a setter.
     */
    public String toJsonString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
