/*
 * Forwards log calls to FileLogger; e and error behave identically.
 */
package cn.soldalix.groups.utils;

/**
 * Short logging calls, written to the app's log file (FileLogger).
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * Every info message goes under the one tag "LogUtil", so the calling class is not recorded.
     */
    public static void i(String message) {
        FileLogger.logInfo(TAG, message);
    }

    public static void e(String name, String message, Throwable e) {
        FileLogger.logError(name, message, e);
    }

    public static void error(String name, String message, Throwable e) {
        FileLogger.logError(name, message, e);
    }
}
