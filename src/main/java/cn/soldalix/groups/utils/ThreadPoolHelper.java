/*
 * Creates fixed-size pools through Executors and stops a pool in two steps, first politely, then
 * by force. The shared instance is created lazily under a lock.
 */
package cn.soldalix.groups.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Creates the services' thread pools and shuts them down.
 */
public class ThreadPoolHelper {

    private static ThreadPoolHelper instance;

    public static synchronized ThreadPoolHelper getInstance() {
        if (instance == null) {
            instance = new ThreadPoolHelper();
        }
        return instance;
    }

    public ExecutorService createFixedThreadPool(int threads) {
        // A thread count below 1 makes Executors throw IllegalArgumentException.
        return Executors.newFixedThreadPool(threads);
    }

    /**
     * Stops taking work and waits up to the given seconds for running work; then interrupts it.
     */
    public static void shutdownGracefully(ExecutorService executor, int waitSeconds) {
        // shutdown refuses new tasks but lets queued and running ones finish.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(waitSeconds, TimeUnit.SECONDS)) {
                // Once the wait runs out, shutdownNow interrupts running tasks and drops those
                // still queued.
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Catching the exception cleared the thread's interrupt flag, so it is set again here
            // for callers further up the stack to see.
            Thread.currentThread().interrupt();
        }
    }
}
