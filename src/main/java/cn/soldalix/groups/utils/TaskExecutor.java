/*
 * Starts an AsyncTask on the parallel thread pool instead of the default serial executor.
 */
package cn.soldalix.groups.utils;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so several of them run at once instead of one after
 * another on the serial executor.
 */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // As with execute, this must run on the main thread, and a task instance can be started
        // only once.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
