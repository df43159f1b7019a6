/*
 * Appends timestamped, tagged lines to a log file in the app's public directory and mirrors
 * warnings and errors to Android's log. Callers set the context with setContext, then open the
 * file with initLogFile. Until logWriter exists, every write method returns without output, except
 * logCrash, which tries to open the file first. Debug and info lines reach the file only for tags
 * in allowedTags, while warnings, errors and the fixed-tag records (device, version, memory,
 * server, SD card, crash) are always written. LogFormatter builds each line, and opening an
 * oversized file rotates it to one backup.
 */
package cn.soldalix.groups.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FileLogger {

    /**
     * Set by setContext and read by the device, version, memory, server and crash records and by
     * LogFormatter's static block, so it must be set before the first formatted line is written.
     */
    private static Context appContext;
    
    /**
     * Tags whose debug (1) and info (2) lines go to the file. Levels 3 and 4 pass for any tag, so
     * logInfo("Foo", ...) is dropped but logWarnText("Foo", ...) is written.
     */
    private static final ArrayList<String> allowedTags = new ArrayList<String>();
    static {
        allowedTags.add("MGAppEvent");
        allowedTags.add("DBHelper");
        allowedTags.add("MGException");
        allowedTags.add("BootReceiver");
        allowedTags.add("MqttEvent");
        allowedTags.add("UserManager");
        allowedTags.add("CoreServiceEvent");
        allowedTags.add("PAY");
        allowedTags.add("Mp4Recorder");
        allowedTags.add("VcMessageDetailFragment");
        allowedTags.add("InClassFragment");
        allowedTags.add("OkHttpUtil");
        allowedTags.add("MessageManager");
        allowedTags.add("IMManager");
        allowedTags.add("SendMessageProcess");
        allowedTags.add("ResendScheduler");
        allowedTags.add("GroupEvent");
        allowedTags.add("R_HTTP_EVENT");
        allowedTags.add("ApkDownloadManager");
        allowedTags.add("MGJobServer");
        allowedTags.add("VBookTagManager");
        allowedTags.add("VSReader");
    }

    /**
     * Shared by every writer and opened once by initLogFile with autoflush on, so each println
     * reaches the file at once; while it is null, file logging is off.
     */
    private static PrintWriter logWriter;

    /**
     * Read once when the class loads; initLogFile compares the current file's length against it.
     */
    private static final long maxFileSize = MGApp.getInstance().getMaxCacheBytes();

    /**
     * 获取日志文件
     *
     * @param i 0，返回当前日志；1，返回上次的日志
     *
     * @return 对应的文件
     */
    public static File logFile(int i) {
        // Any i below 1 gives log.txt, i = 1 gives log.1.txt and i = 2 gives log.2.txt, all in
        // MGApp's public directory.
        String name;
        if (i < 1) {
            name = "log.txt";
        } else {
            name = String.format("log.%d.txt", i);
        }
        return new File(MGApp.getPublicDir(), name);
    }

    public static void initLogFile() {
        // Without storage nothing is opened, and once a writer exists repeat calls do nothing, so
        // rotation is checked only when the file is first opened.
        if (!FileUtil.isExternalStorageMounted() || logWriter != null) {
            return;
        }
        try {
            boolean append = true;
            File file = logFile(0);
            // Rotation happens only when log.txt is over the limit: log.1.txt is deleted and
            // log.txt is renamed to it, so one backup is kept.
            if (file.exists() && file.length() > maxFileSize) {
                final File previousLog = logFile(1);
                boolean needChange = false;
                if (previousLog.exists()) {
                    // If the old backup can't be deleted, the rename is skipped and the current
                    // file is truncated instead.
                    if (!previousLog.delete()) {
                        needChange = true;
                    }
                }
                if (!needChange) {
                    needChange = !file.renameTo(previousLog);
                }
                // After a successful rename, append stays true but log.txt no longer exists, so
                // FileWriter creates it empty; if the delete or rename failed, append is false and
                // log.txt is overwritten. Either way the file starts empty.
                append = !needChange;
            }
            logWriter = new PrintWriter(
                    new FileWriter(file, append), true);
            // An empty file (new, rotated or truncated) begins with a device info line; a file
            // reopened under the limit gets none.
            if (file.length() < 1) {
                logDeviceInfo();
            }
        } catch (Exception e) {
            // If opening failed, logWriter is still null, so this reaches only Android's log.
            logError("Log", "initLogFile error", e);
        }
    }

    // 级别: 1 调试, 2 信息, 3 警告, 4 错误
    private static void writeLine(int level, String tag, String message) {
        // Writes to the file only; the public wrappers that also want Android's log call Log
        // themselves first. Nothing happens before initLogFile.
        if (logWriter == null) {
            return;
        }

        if (allowedTags.contains(tag) || level == 3 || level == 4) {
            try {
                // Failures while formatting or printing are swallowed, so logging never throws
                // into the caller.
                logWriter.println(LogFormatter.formatLine(level, tag, message));
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }

    /**
     * Same filter as writeLine; the error adds only its toString() on a second line, not the stack
     * trace.
     */
    private static void writeLineWithError(int level, String tag, String message,
            Throwable error) {
        if (logWriter == null) {
            return;
        }

        if (allowedTags.contains(tag) || level == 3 || level == 4) {
            try {
                logWriter.println(LogFormatter.formatLineWithError(level, tag, message, error));
            } catch (RuntimeException e1) {
                // ignore
            }
        }
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Writes msg as it is, with no timestamp, level or tag filter; Logcat uses it to copy logcat
     * output into the file.
     */
    static void writeRaw(String msg) {
        if (logWriter == null) {
            return;
        }

        try {
            logWriter.println(msg);
        } catch (RuntimeException e) {
            // ignore
        }
    }

    /**
     * File only, at level 1, and dropped unless name is in allowedTags.
     */
    public static void logDebug(String name, String message) {
        writeLine(1, name, message);
    }

    /**
     * Always goes to Android's log with the throwable, and to the file for any tag because level 3
     * passes the filter.
     */
    public static void logWarn(String name, String message, Throwable e) {
        Log.w(name, message, e);
        writeLineWithError(3, name, message, e);
    }

    /**
     * Opens the file itself in case initLogFile has not run yet, and gives up if storage is
     * unavailable.
     */
    public static void logCrash(Thread thread, Throwable e) {
        if (logWriter == null) {
            initLogFile();
        }

        if (logWriter == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Build info is joined by "&", then "&Ver=" is added with versionName, '_' and
        // versionCode; if the package lookup fails, only the Ver part is left out.
        CrashLogHandler.appendBuildInfo(appContext, sb, "&");
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            sb.append("&Ver=").append(pi.versionName)
                    .append('_').append(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e1) {
            // ignore
        }
        // Written as level 4 under MGException, with the full stack trace following on its own
        // lines.
        writeLine(4, "MGException", sb.toString());
        try {
            e.printStackTrace(logWriter);
            // Flushes so the trace is on disk before returning.
            logWriter.flush();
        } catch (Exception e1) {
            // ignore
        }
    }

    /**
     * Writes directly, bypassing the tag filter, as an info line tagged SDCard.
     */
    public static void logSdCardState() {
        if (logWriter == null) {
            return;
        }

        try {
            logWriter.println(LogFormatter.formatLine(2, "SDCard", "Loaded"));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * File only, at level 2, and dropped unless name is in allowedTags.
     */
    public static void logInfo(String name, String message) {
        writeLine(2, name, message);
    }

    /**
     * Always goes to Android's log with the throwable, and to the file for any tag.
     */
    public static void logError(String name, String message, Throwable e) {
        Log.e(name, message, e);
        writeLineWithError(4, name, message, e);
    }

    /**
     * Bypasses the tag filter and puts build and telephony info, joined by ", ", into one
     * DeviceInfo line. initLogFile calls it for each empty file.
     */
    public static void logDeviceInfo() {
        if (logWriter == null) {
            return;
        }

        try {
            StringBuilder sb = new StringBuilder();
            CrashLogHandler.appendBuildInfo(appContext, sb, ", ");
            sb.append(", ");
            CrashLogHandler.appendTelephonyInfo(appContext, sb, ", ");
            logWriter.println(LogFormatter.formatLine(2, "DeviceInfo", sb.toString()));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * A warning without a throwable; it reaches the file for any tag.
     */
    public static void logWarnText(String name, String message) {
        Log.w(name, message);
        writeLine(3, name, message);
    }

    /**
     * Puts CrashLogHandler's storage figures, joined by "&", into one MemoryInfo line, bypassing
     * the tag filter.
     */
    public static void logMemoryInfo() {
        if (logWriter == null) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            CrashLogHandler.appendStorageInfo(appContext, sb, "&");
            logWriter.println(LogFormatter.formatLine(2, "MemoryInfo", sb.toString()));
        } catch (Exception ignored) {
            // ignore
        }
    }

    /**
     * An error without a throwable; it reaches the file for any tag.
     */
    public static void logErrorText(String name, String message) {
        Log.e(name, message);
        writeLine(4, name, message);
    }

    /**
     * Writes a VerInfo line of versionName_versionCode; if the package info lookup fails, nothing
     * is written.
     */
    public static void logVersionInfo() {
        if (logWriter == null) {
            return;
        }

        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            logWriter.println(
                    LogFormatter.formatLine(2, "VerInfo", StringUtils.concat(pi.versionName, "_",
                            String.valueOf(pi.versionCode))));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Logs the server roots stored with the auto-login account; with no such account, no line is
     * written.
     */
    public static void logServerInfo() {
        if (logWriter == null) {
            return;
        }

        ContentQueries.LoginAccount la = ContentQueries.LoginAccount.queryAutoLoginAccount(appContext);
        if (la == null) {
            return;
        }

        String apiRoot = la.getBsv();
        String feedbackApiRoot = la.getFsv();
        String sysApiRoot = la.getCsv();

        StringBuilder sb = new StringBuilder();
        try {
            // Each non-empty root adds the second element of UserManager.splitKey, in the order B,
            // C, F; with only B and F set the message is "B=<part>;F=<part>", and with none set an
            // empty SrvInfo line is still written. If splitKey yields fewer than two elements, the
            // exception is caught and the whole line is dropped.
            if (apiRoot != null && apiRoot.length() > 0) {
                String[] pair = UserManager.splitKey(apiRoot);
                sb.append("B=").append(pair[1]).append(";");
            }
            if (sysApiRoot != null && sysApiRoot.length() > 0) {
                String[] pair = UserManager.splitKey(sysApiRoot);
                sb.append("C=").append(pair[1]).append(";");
            }
            if (feedbackApiRoot != null && feedbackApiRoot.length() > 0) {
                String[] pair = UserManager.splitKey(feedbackApiRoot);
                sb.append("F=").append(pair[1]);
            }

            logWriter.println(LogFormatter.formatLine(2, "SrvInfo", sb.toString()));
        } catch (Exception ignored) {
            // ignore
        }

    }

    /**
     * Its static block runs on first use and reads appContext, so setContext must have been called
     * before any line is formatted.
     */
    static private class LogFormatter {

        private static final String processTag;
        static {
            // For the main process (name equal to the package) the tag is the pid, such as "1234".
            // For a process named package:push it is the pid plus the part after ':', such as
            // "1234push". In any other case, including a null process list, it is empty.
            String tag = null;
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            String pkgName = appContext.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            if (processInfoList != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                    if (info.pid == pid) {
                        String name = info.processName;
                        if (name.equals(pkgName)) {
                            tag = String.valueOf(pid);
                        } else if (name.indexOf(':') > 0) {
                            tag = pid + name.substring(name.indexOf(':') + 1);
                        }
                        break;
                    }
                }
            }

            if (tag == null) {
                tag = "";
            }
            processTag = tag;
        }

        /**
         * Month, day and time to the millisecond, in local time, with no year.
         */
        private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

        /**
         * 格式化日志输出内容
         *
         * @param level 级别，1 调试、2 信息、3 警告、4 错误，其他为 V
         * @param name 日志TAG
         * @param msg 日志内容
         *
         * @return 格式化之后的内容
         */
        public static String formatLine(int level, String name, String msg) {
            return formatLineWithError(level, name, msg, null);
        }

        /**
         * Builds "<time>: [userId: ]L/processTag/name: msg", where L is D, I, W or E for levels 1
         * to 4 and V otherwise. For example, level 3, user 42, process tag 1234, name PAY and msg
         * "timeout" give "<time>: 42: W/1234/PAY: timeout". A non-null error adds a new line with
         * four tabs and error.toString(), which is its class and message without the stack.
         */
        public static String formatLineWithError(int level, String name, String msg,
                Throwable error) {
            StringBuilder sb = new StringBuilder();
            sb.append(dateFormat.format(new Date())).append(": ");
            String userId = UserInfo.getInstance()
                    .getUserId();
            // A null user id leaves that part out entirely.
            if (userId != null) {
                sb.append(userId).append(": ");
            }
            switch (level) {
                case 1:
                    sb.append('D');
                    break;
                case 2:
                    sb.append('I');
                    break;
                case 3:
                    sb.append('W');
                    break;
                case 4:
                    sb.append('E');
                    break;
                default:
                    sb.append('V');
                    break;
            }
            sb.append('/').append(processTag);
            sb.append("/").append(name).append(": ").append(msg);

            if (error != null) {
                sb.append('\n');
                sb.append("\t\t\t\t");
                sb.append(error.toString());
            }
            return sb.toString();
        }
    }
}
