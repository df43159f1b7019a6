/*
 * Runs the logcat command and copies the first n lines of its dump either into FileLogger's file
 * or into a caller's Writer, or clears the device log buffer. Every failure is logged through
 * FileLogger and not thrown.
 */
package cn.soldalix.groups.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;

public final class Logcat {

    public static void clearLogcat() {
        try {
            // -c clears the device log buffer.
            Runtime.getRuntime().exec(new String[] { "logcat", "-c" });
        } catch (Exception e) {
            FileLogger.logError("Logcat", "clear error", e);
        }
    }

    public static void captureLogcat(final int n) {
        Process pro;
        BufferedReader reader = null;
        try {
            // -d prints the current buffer and exits instead of following it, and -v time puts a
            // timestamp on each line.
            pro = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v",
                    "time" });
            reader = new BufferedReader(new InputStreamReader(pro.getInputStream()));
            int i = 0;
            String s;
            while ((s = reader.readLine()) != null) {
                if (i++ < n) {
                    // writeRaw does nothing while FileLogger's file is not open.
                    FileLogger.writeRaw(s);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logError("Logcat", "capture error", e);
        } finally {
            FileUtil.closeQuietly(reader);
        }
    }

    public static void captureLogcatTo(Writer out, final int n) {
        Process pro;
        BufferedReader reader = null;
        try {
            pro = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v",
                    "time" });
            reader = new BufferedReader(new InputStreamReader(pro.getInputStream()));
            int i = 0;
            String s;
            while ((s = reader.readLine()) != null) {
                if (i++ < n) {
                    // Each line is written to out as it is read.
                    out.write(s);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logError("Logcat", "capture error", e);
        } finally {
            FileUtil.closeQuietly(reader);
        }
    }
}
