/*
 * Passes the foreground-service decision straight to CommConfig, so all callers depend on one
 * place.
 */
package cn.soldalix.architecture.comm;

/**
 * Platform differences the app must follow.
 */
public class PlatformCompat {

    /** Services started in the background must be foreground services from Android 8.0 on. */
    public static boolean shouldStartForeground() {
        return CommConfig.shouldStartForeground();
    }
}
