/*
 * Holds one output stream on a lock file and a FileLock on its channel, so that processes can take
 * turns on a shared file. Callers open a path, take the lock with lock2 or lockWithTimeout, then
 * unlock and close; every public method is synchronized on the instance so both fields change
 * together. If open fails, fOut stays null and each later lock attempt returns false. When locking
 * throws and no retry succeeds in time, the lock and stream are both dropped, so open has to be
 * called again before the next attempt.
 */
package com.mob.tools.cache;

import android.os.SystemClock;

import com.mob.tools.ToolsLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/** 进程间文件锁 */
public class FileLocker {

	/** 输出流 */
	private FileOutputStream fOut;
	/** 进程间文件锁 */
	private FileLock fileLock;

	/** 锁住文件 */
	private boolean lockChannel(boolean exclusive) throws IOException {
		// lock blocks until the lock is held, tryLock returns null at once when another process
		// holds it, and either throws OverlappingFileLockException when this JVM already holds an
		// overlapping lock.
		if (exclusive) {
			fileLock = fOut.getChannel().lock();
		} else {
			fileLock = fOut.getChannel().tryLock();
		}
		return fileLock != null;
	}

	/** 解锁 */
	public synchronized void unlock() {
		// Does nothing when no lock is held; release failures are ignored and the field is cleared
		// either way.
		if (fileLock != null) {
			try {
				fileLock.release();
			} catch (Throwable t) {}
			fileLock = null;
		}
	}

	/**
	 * Creates or truncates the file at lockPath; if that fails, a stream kept from an earlier open
	 * is closed and cleared.
	 */
	public synchronized void open(String lockPath) {
		try {
			fOut = new FileOutputStream(lockPath);
		} catch (Throwable t) {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Throwable e) {}
				fOut = null;
			}
		}
	}

	/**
	 * 加锁，加锁时采用了延时的方式请求加锁，来解决进程间访问的问题。阻塞加锁时超时1秒，否则0.5秒。
	 * @param exclusive true为阻塞等待加锁， false为尝试加锁。
	 * @return 返回加锁的状态，true成功，false失败
	 */
	public synchronized boolean lock2(boolean exclusive) {
		long timeout = 500L;
		if (exclusive) {
			timeout = 1000L;
		}

		// Retries happen every 16 ms until the timeout above runs out.
		return lockWithTimeout(exclusive, timeout, 16L);
	}

	/**
	 * 带超时的加锁方法
	 * @param exclusive true为阻塞等待加锁， false为尝试加锁。
	 * @param timeout 超时毫秒
	 * @param slot 时间片毫秒
	 * @return 是否成功
	 */
	public synchronized boolean lockWithTimeout(boolean exclusive,
			long timeout, long slot) {
		// Without a stream from open there is nothing to lock.
		if (fOut == null) {
			return false;
		}

		try {
			return lockChannel(exclusive);
		} catch (Throwable t) {
			boolean success = false;
			// Only OverlappingFileLockException is retried; any other failure is logged and goes
			// straight to cleanup.
			if (timeout > 0 && t instanceof OverlappingFileLockException) {
				// 在超时前按时间片重试加锁
				long time = timeout + SystemClock.elapsedRealtime();
				while (timeout > 0) {
					try {
						Thread.sleep(slot);
					} catch (Throwable th) {}
					try {
						timeout = time - SystemClock.elapsedRealtime();
						success = lockChannel(exclusive);
						break;
					} catch (Throwable th) {
						if (th instanceof OverlappingFileLockException) {
							if (timeout <= 0) {
								ToolsLog.getInstance().info("OverlappingFileLockException and timeout");
								break;
							}
						} else {
							ToolsLog.getInstance().warn(t);
							// Setting timeout to -1 ends the loop and sends this error to cleanup
							// too.
							timeout = -1;
						}
					}
				}

				if (timeout > 0) {
					return success;
				}
			} else {
				ToolsLog.getInstance().warn(t);
			}

			// Reached on timeout or a non-retryable error: the caller must open again before
			// locking.
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (Throwable e) {}
				fileLock = null;
			}

			if (fOut != null) {
				try {
					fOut.close();
				} catch (Throwable th) {
				}
				fOut = null;
			}
			return false;
		}
	}

	/**
	 * Releases the lock before closing the stream; does nothing if open never succeeded.
	 */
	public synchronized void close() {
		if (fOut != null) {
			unlock();
			try {
				fOut.close();
			} catch (Throwable t) {}
			fOut = null;
		}
	}

}
