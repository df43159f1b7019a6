/*
 * Holds one shared instance with a cached thread pool, a main-thread handler and a background
 * handler thread started lazily. Tasks reach the pool through execute, runOnBackgroundThread or
 * submit; only submit returns a Future to wait on or cancel.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's background threads: a pool for BackgroundTasks, a handler on a background looper
 * and a handler on the main thread. MGApp initializes it at start.
 */
public class AsyncTaskManager {

    private static AsyncTaskManager instance;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks never wait behind
     * each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler backgroundHandler;

    /**
     * The context is not used. init and getInstance both create the instance on the first call, so
     * either may come first.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
    }

    public static synchronized AsyncTaskManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    public void execute(BackgroundTask task) {
        executor.execute(task);
    }

    public void runOnBackgroundThread(BackgroundTask task) {
        executor.execute(task);
    }

    public Future<?> submit(BackgroundTask task) {
        return executor.submit(task);
    }

    /** A handler on the main thread. */
    public Handler getHandler() {
        return mainHandler;
    }

    /** A handler on the manager's background thread, started on first use. */
    public synchronized Handler getAsyncTaskHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("AsyncTaskManager");
            // Started before getLooper, which returns null for a thread that has not started. The
            // method is synchronized, so only one such thread is ever made.
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }
}
