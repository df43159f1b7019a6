/*
 * Called on each timer tick with the remaining millis and the current and total seconds.
 */
package cn.soldalix.groups.utils;

public interface TimeTickListener {
	void onTick(long millisUntilFinished, int currentSeconds, long totalSeconds);
}
