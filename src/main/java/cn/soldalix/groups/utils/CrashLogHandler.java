/*
 * Installed as a thread's uncaught-exception handler, it appends a crash entry to a text file on
 * external storage and then hands the exception to the handler that was the default when this
 * object was constructed. When the file is new, a device header is written first, made from build,
 * display, storage and memory details. Every entry then gets a timestamp separator, the user and
 * version block, the stack trace and captured logcat output. The static append helpers write
 * key=value text into a caller's StringBuilder with a caller-chosen separator, so they can be
 * reused apart from the handler.
 */
package cn.soldalix.groups.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.os.EnvironmentCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 错误日志文件的保存
 */
public class CrashLogHandler implements UncaughtExceptionHandler {

    /**
     * Used only to read package, display, storage and memory details while a report is written.
     */
    private Context context;

    /**
     * Captured in the constructor, so it chains to whatever default handler was installed at that
     * moment; every crash ends by being passed to it.
     */
    private UncaughtExceptionHandler defaultHandler;
    private String logFolder;

    public CrashLogHandler(Context context, String logFolder) {
        this.context = context;
        this.logFolder = logFolder;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Builds the path without creating anything: logFolder "app" gives <external
     * storage>/app/crashlog/log.txt.
     */
    public static File getLogFile(String logFolder) {
        File appRootDir = new File(Environment.getExternalStorageDirectory(), logFolder);
        File logDir = new File(appRootDir, "crashlog");
        return new File(logDir, "log.txt");
    }

    /**
     * Each line is key=value followed by n, except AppVersion, which has no trailing separator and
     * reads versionName_versionCode(package), e.g. 1.2_12(pkg). If the package lookup fails, the
     * AppVersion part is left out and the text ends after the ClientId line.
     */
    private static String buildUserInfo(Context ctx, String n) {
        UserInfo userInfo = UserInfo.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("UserId=").append(userInfo.getUserId()).append(n);
        sb.append("LoginAccount=").append(userInfo.getName()).append(n);
        sb.append("LoginAddr=").append(ServerUrls.authUrl).append(n);
        sb.append("ClientId=").append(MGApp.getClientId(ctx)).append(n);
        PackageManager pm = ctx.getPackageManager();
        String pn = null;
        try {
            pn = ctx.getPackageName();
            PackageInfo pi = pm.getPackageInfo(pn, 0);
            sb.append("AppVersion=").append(pi.versionName).
                    append("_").append(pi.versionCode).
                    append("(").append(pn).append(")");
        } catch (PackageManager.NameNotFoundException e) {
            // ok
        }
        return sb.toString();
    }

    /**
     * 将系统版本信息追加到 StringBuilder
     *
     * @param ctx {@link Context}
     * @param sb  要追加的 {@link StringBuilder}
     * @param n   换行符
     * @see android.os.Build
     */
    @SuppressLint("NewApi")
    public static void appendBuildInfo(Context ctx, StringBuilder sb, String n) {
        //noinspection all
        sb.append("Id=").append(Build.ID).append(n);
        //noinspection all
        sb.append("Display=").append(Build.DISPLAY).append(n);
        //noinspection all
        sb.append("Product=").append(Build.PRODUCT).append(n);
        //noinspection all
        sb.append("Device=").append(Build.DEVICE).append(n);
        //noinspection all
        sb.append("Board=").append(Build.BOARD).append(n);
        //noinspection all
        sb.append("CpuAbi=").append(Build.CPU_ABI).append(n);
        // CPU_ABI2 needs API 8, so on older devices this line is left out rather than failing.
        if (Build.VERSION.SDK_INT >= 8) {
            sb.append("CpuAbi2=").append(Build.CPU_ABI2).append(n);
        }
        //noinspection all
        sb.append("Manufacturer=").append(Build.MANUFACTURER).append(n);
        //noinspection all
        sb.append("Brand=").append(Build.BRAND).append(n);
        //noinspection all
        sb.append("Model=").append(Build.MODEL).append(n);
        //noinspection all
        sb.append("Hardware=").append(Build.HARDWARE).append(n);
        // Build.SERIAL needs API 9; below that the Serial line is left out.
        if (Build.VERSION.SDK_INT >= 9) {
            sb.append("Serial=").append(Build.SERIAL).append(n);
        }
        //noinspection all
        sb.append("Type=").append(Build.TYPE).append(n);
        //noinspection all
        sb.append("Tags=").append(Build.TAGS).append(n);
        //noinspection all
        sb.append("FingerPrint=").append(Build.FINGERPRINT).append(n);
        //noinspection all
        sb.append("Version.Incremental=").append(Build.VERSION.INCREMENTAL).append(n);
        //noinspection all
        sb.append("Version.Release=").append(Build.VERSION.RELEASE).append(n);
        //noinspection all
        sb.append("SDK=").append(Build.VERSION.SDK).append(n);
        //noinspection all
        sb.append("SDKInt=").append(Build.VERSION.SDK_INT).append(n);
        //noinspection all
        sb.append("Version.CodeName=").append(Build.VERSION.CODENAME).append(n);

        // The display values go on one line separated by ';' with no final separator, so the
        // caller adds its own break (saveToLogFile appends one before the storage block).
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        sb.append("Density=").append(dm.density).append(';');
        sb.append("Width=").append(dm.widthPixels).append(';');
        sb.append("Height=").append(dm.heightPixels).append(';');
        sb.append("ScaledDensity=").append(dm.scaledDensity).append(';');
        sb.append("xdpi=").append(dm.xdpi).append(';');
        sb.append("ydpi=").append(dm.ydpi).append(';');
        sb.append("DensityDpi=").append(dm.densityDpi);
    }

    @SuppressWarnings("all")
    public static void appendTelephonyInfo(Context ctx, StringBuilder sb, String n) {
        // Each identifier is written as its key, then the value only when it is non-null and no
        // exception occurs. A refused permission or a null therefore gives an empty value but
        // keeps the key and separator, so the line layout stays fixed.
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        sb.append("DeviceId=");
        try {
            String s = tm.getDeviceId();
            if (s != null) sb.append(s);
        } catch (Exception ignored) {
        }
        sb.append(n);
        sb.append("SubscriberId=");
        try {
            String s = tm.getSubscriberId();
            if (s != null) sb.append(s);
        } catch (Exception ignored) {
        }
        sb.append(n);
        sb.append("AndroidId=");
        try {
            String s = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (s != null) sb.append(s);
        } catch (Exception ignored) {
        }
        sb.append(n);
        sb.append("SerialNo=");
        try {
            // Reflection reaches SystemProperties.get(key, default). The default "unknown" acts as
            // a marker and is not written, so the value is empty when the property is absent or
            // reflection fails. No separator follows this last line.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String s = (String) get.invoke(clazz, "ro.serialno", "unknown");
            if (!"unknown".equals(s)) {
                sb.append(s);
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("all")
    @SuppressLint("SdCardPath")
    public static void appendStorageInfo(Context ctx, StringBuilder sb, String n) {
        // The first line holds ESS, ESD and ESSC separated by ';'. It is followed by EXIST= and
        // seven comma-separated booleans for the fixed paths in the order probed below, and ends
        // with n.
        sb.append("ESS=").append(Environment.getExternalStorageState()).append(';');
        sb.append("ESD=");
        try {
            // getCanonicalPath can throw IOException; "unknown" is written in that case so the key
            // still has a value.
            sb.append(Environment.getExternalStorageDirectory().getCanonicalPath());
        } catch (Exception e) {
            sb.append("unknown");
        }
        sb.append(';');

        sb.append("ESSC=");
        try {
            String ess = EnvironmentCompat.getStorageState(Environment.getExternalStorageDirectory());
            sb.append(ess);
        } catch (Exception e) {
            sb.append("unknown");
        }
        sb.append(';');

        sb.append("EXIST=");
        try {
            // Each path probe has its own try, so one failure writes false and the later entries
            // are still written in their positions.
            File f = new File("/mnt/sdcard");
            sb.append(f.exists());
        } catch (Exception e) {
            sb.append(false);
        }
        sb.append(',');

        try {
            File f = new File("/sdcard");
            sb.append(f.exists());
        } catch (Exception e) {
            sb.append(false);
        }
        sb.append(',');

        try {
            File f = new File("/storage/sdcard0");
            sb.append(f.exists());
        } catch (Exception e) {
            sb.append(false);
        }
        sb.append(',');

        try {
            File f = new File("/storage/sdcard1");
            sb.append(f.exists());
        } catch (Exception e) {
            sb.append(false);
        }
        sb.append(',');

        try {
            File f = new File("/storage/emulated/0");
            sb.append(f.exists());
        } catch (Exception e) {
            sb.append(false);
        }
        sb.append(',');

        try {
            File f = new File("/storage/emulated/1");
            sb.append(f.exists());
        } catch (Exception e) {
            sb.append(false);
        }
        sb.append(',');

        try {
            File f = new File("/storage/emulated/legacy");
            sb.append(f.exists());
        } catch (Exception e) {
            sb.append(false);
        }
        sb.append(n);

        // 存储空间信息
        File path = Environment.getDataDirectory();
        // Sizes are block count times block size, e.g. 1000 available blocks of 4096 bytes gives
        // 4,096,000 bytes before Utility.formatFileSize turns it into text.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = Utility.getBlockSizeCompat(stat);
        long availableBlocks = Utility.getAvailableBlocksCompat(stat);
        sb.append("IMA=").append(Utility.formatFileSize(availableBlocks * blockSize)).append(';');
        long totalBlocks = Utility.getBlockCountCompat(stat);
        sb.append("IMT=").append(Utility.formatFileSize(totalBlocks * blockSize)).append(';');

        String ess = Environment.getExternalStorageState();
        // External sizes are measured only when storage is mounted read-write or read-only.
        // Otherwise this line is empty but still ends with n.
        boolean ex = Environment.MEDIA_MOUNTED.equals(ess) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(ess);
        // 外部存储空间
        if (ex) {
            path = Environment.getExternalStorageDirectory();
            stat = new StatFs(path.getPath());
            blockSize = Utility.getBlockSizeCompat(stat);
            availableBlocks = Utility.getAvailableBlocksCompat(stat);
            sb.append("EMA=").append(Utility.formatFileSize(availableBlocks * blockSize)).append(';');
            totalBlocks = Utility.getBlockCountCompat(stat);
            sb.append("EMT=").append(Utility.formatFileSize(totalBlocks * blockSize));
        }
        sb.append(n);

        // The memory line is available, total, threshold and lowMemory, separated by commas.
        // totalMem needs API 16, so on older devices the line reads avail,,threshold,lowMemory.
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // 可用内存，总内存，低内存阈值，是否属于低内存
        sb.append("AM.MEM=").append(Utility.formatFileSize(memoryInfo.availMem)).append(',');
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sb.append(Utility.formatFileSize(memoryInfo.totalMem));
        }
        sb.append(',');
        sb.append(Utility.formatFileSize(memoryInfo.threshold)).append(',').append(memoryInfo.lowMemory);
    }

    /**
     * Existence is sampled before opening because FileWriter in append mode creates a missing
     * file; the device header is written only when the file was new, so it appears once at the
     * top.
     */
    protected void saveToLogFile(Throwable ex) {
        File logFile = getLogFile(logFolder);
        boolean b = logFile.exists();
        if (!logFile.exists()) {
            // Without the parent folders FileWriter cannot create the file. The mkdirs result is
            // ignored; a failure shows up as an IOException when the file is opened.
            logFile.getParentFile().mkdirs();
        }

        FileWriter fr;
        try {
            // Append mode, so crash entries build up in the same file.
            fr = new FileWriter(logFile, true);
        } catch (IOException e) {
            // If the file cannot be opened, nothing is written; uncaughtException still forwards
            // the crash afterwards.
            fr = null;
            FileLogger.logError("DefaultUncaughtExceptionHandler", "Open crash log file error.", e);
        }

        if (fr != null) {
            if (!b) {
                // 不存在，追加描述信息
                StringBuilder sb = new StringBuilder();
                appendBuildInfo(context, sb, "\r\n");
                // appendBuildInfo ends without a separator, so one is added before the storage
                // block.
                sb.append("\r\n");
                appendStorageInfo(context, sb, "\r\n");
                String deviceInfo = sb.toString();
                try {
                    fr.write(deviceInfo);
                } catch (IOException e) {
                    FileLogger.logError("DefaultUncaughtExceptionHandler", "Write device info error.", e);
                }
            }

            // Entries are separated by two CRLFs, then "======" and the local time in yyyy-MM-dd
            // HH:mm:ss form.
            try {
                fr.write("\r\n\r\n");
                fr.write("======");
                fr.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            } catch (IOException e) {
                FileLogger.logError("DefaultUncaughtExceptionHandler", "Write time info error.", e);
            }

            // Each section is written in its own try, so a failed write in one section does not
            // stop the later sections.
            String userInfo = buildUserInfo(context, "\r\n");
            try {
                fr.write("\r\n");
                fr.write(userInfo);
            } catch (IOException e) {
                FileLogger.logError("DefaultUncaughtExceptionHandler", "Write user info error.", e);
            }

            // The PrintWriter writes straight through to the same FileWriter, so the stack trace
            // lands after the earlier text. PrintWriter does not throw IOException; it records
            // errors internally.
            PrintWriter pw = new PrintWriter(fr, true);
            try {
                fr.write("\r\n\r\n");
            } catch (IOException e) {
                // ok
            }
            ex.printStackTrace(pw);

            // logcat
            try {
                fr.write("\r\n\r\nsystem_log:\r\n");
            } catch (IOException e) {
                // ok
            }
            // Logcat output is written into the open writer before the final flush and close.
            Logcat.captureLogcatTo(fr, 1000);

            try {
                fr.flush();
            } catch (IOException e) {
                // ok
            }
            // Closing fr also ends pw's output, since pw wraps fr and adds no buffer of its own.
            FileUtil.closeQuietly(fr);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Runs before the file is saved, and clearLogcat runs after it, so both bracket the save
        // step.
        Logcat.captureLogcat(1000);

        // The file is written only when external storage is mounted; otherwise the crash reaches
        // only FileLogger.logCrash.
        if (FileUtil.isExternalStorageMounted()) {
            // 保存到文件系统
            try {
                // Any runtime failure while saving is caught, so the chained handler below is
                // still reached.
                saveToLogFile(ex);
            } catch (Exception e) {
                FileLogger.logError("DefaultUncaughtExceptionHandler", "saveToLogFile error", e);
            }
        }

        Logcat.clearLogcat();
        FileLogger.logCrash(thread, ex);

        // Forwarding comes last, so the platform's normal crash handling runs only after the logs
        // are written.
        defaultHandler.uncaughtException(thread, ex);
    }
}
