/*
 * Receives progress for an id: amount processed, total and a current time.
 */
package cn.soldalix.groups.utils;

public interface ProgressListener {
	void onProgress(String id, long process, long total, long currentTime);
}
