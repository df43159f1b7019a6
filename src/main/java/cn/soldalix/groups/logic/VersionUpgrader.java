/*
 * Runs one-off migrations chosen by comparing the stored version code with fixed thresholds, then
 * stores the installed version code. A stored value below 50901 triggers the legacy cleanup. That
 * cleanup copies the auto-login account name out of Main.db, then deletes old databases,
 * preference files and files-directory contents. The same threshold reinstalls the launcher
 * shortcut if it is absent. Other ranges set a floating-layer value or reset every user's
 * group-list query timestamp.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ShortcutHelper;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;

/**
 * Application 版本升级处理
 */
public class VersionUpgrader {
    public static void upgrade(Context context) {

        long start = SystemClock.uptimeMillis();

        PackageManager packageManager = context.getPackageManager();

        // Each check below tests this previously stored value, never currentVersion.
        int lastVersion = AppPreferences.getCurrentVersionCode(context);
        int currentVersion = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup fails, currentVersion stays 0 and the stored version is left
            // unchanged.
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            // Never happen
        }
        // A stored 50000 takes this branch, and so does 0.
        if (lastVersion < 50901) {
            cleanLegacyData(context);
            refreshShortcut(context);
        }
        // Only these two exact stored versions get the floating-layer value set to 2.
        if (lastVersion == 51009 || lastVersion == 51014) {
            AppPreferences.setShowFloatingLayer(context, 2);
        }
        // Excludes a stored 0, even though 0 passes the first check. Every user row in the
        // provider gets its V2 group-list timestamp reset to 0.
        if (lastVersion > 0 && lastVersion < 71217) {
            Cursor cursor = null;
            try {
                Uri userUri = ProviderUris.User2.uri;
                cursor = context.getContentResolver().query(userUri, new String[]{"userId"}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String userId = cursor.getString(0);
                        UserSettings.setQueryGroupListV2Ts(context, userId, 0L);
                    }
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }
        }
        // Written only on an upgrade, so a downgrade leaves the higher stored value; the timing
        // log is written only then too.
        if (currentVersion > lastVersion) {
            AppPreferences.setCurrentVersionCode(context, currentVersion);
            long cost = SystemClock.uptimeMillis() - start;
            FileLogger.logInfo("VersionCtrl", String.format("checkAndSetVersion cost %dms", cost));
        }
    }

    /**
     * Deletes every writable file except .nomedia and walks into subdirectories; no directory is
     * passed to deleteFile itself. A missing or empty directory, for which listFiles gives null or
     * nothing, returns at once.
     */
    private static void deleteFilesRecursively(File dir) {
        File[] subFiles = dir.listFiles();
        if (subFiles == null || subFiles.length <= 0) {
            return;
        }

        for (File subFile : subFiles) {
            if (subFile.isFile() && subFile.canWrite()) {
                if (!".nomedia".equalsIgnoreCase(subFile.getName())) {
                    FileUtil.deleteFile(subFile);
                }
            } else if (subFile.isDirectory()) {
                deleteFilesRecursively(subFile);
            }
        }
    }

    /**
     * Opens the database read-only and returns the accountName of the first LoginAccount row whose
     * autoLogin is 1 or 2. No match, or any exception, yields null. Both cursor and database are
     * closed in every case.
     */
    private static String readDefaultAccountName(File file) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String result = null;
        try {
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                cursor = database.query("LoginAccount", new String[] { "accountName" },
                        "autoLogin IN (?,?)",
                        new String[] { String.valueOf(1), String.valueOf(2) }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            FileLogger.logError("VersionCtrl", "upgradeToXiaolaba getDefaultAccountName error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    private static void refreshShortcut(Context context) {
        try {
            // Installs only when hasShortcut reports none, so repeated runs add no duplicates.
            // Failures are logged and do not stop upgrade.
            final boolean needToCreate = !ShortcutHelper.hasShortcut(context);
            if (needToCreate) {
                String appName = context.getString(R.string.app_name);
                ShortcutHelper.installShortcut(context, appName, R.drawable.ic_launcher,
                        ShortcutHelper.createLauncherIntent(context, context.getPackageName()), false);
            }
        } catch (Exception e) {
            FileLogger.logError("VersionCtrl", "refreshShortcut error", e);
        }
    }

    private static void cleanLegacyData(Context context) {
        // The account name must be read before the deleteDatabase calls below remove Main.db.
        File mainDb = context.getDatabasePath("Main.db");
        if (mainDb.exists()) {
            String account = readDefaultAccountName(mainDb);
            if (!StringUtils.isEmpty(account)) {
                AppPreferences.setLastLoginAccountName(context, account);
            }
        }
        context.deleteDatabase("Main.db");
        context.deleteDatabase("MsgCache.db");
        context.deleteDatabase("Msg.db");
        try {
            // Removes only files starting with user, plus default.xml and cache_index.xml; other
            // preference files stay.
            File prefsDir = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
            if (prefsDir.exists()) {
                File[] prefsFiles = prefsDir.listFiles();
                if (prefsFiles != null && prefsFiles.length > 0) {
                    for (File f : prefsFiles) {
                        String fName = f.getName();
                        if (fName.startsWith("user") || "default.xml".equals(fName) || "cache_index.xml".equals(fName)) {
                            FileUtil.deleteFile(f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logError("VersionCtrl", "upgradeToXiaolaba delete shared prefs error", e);
        }
        // Each cleanup step has its own try, so a failure in one still lets the later steps run.
        try {
            String filesDir = "/data/data/" + context.getPackageName() + "/files";
            File file = new File(filesDir);
            deleteFilesRecursively(file);
        } catch (Exception e) {
            FileLogger.logError("VersionCtrl", "upgradeToXiaolaba delete internal files error", e);
        }
        if (FileUtil.isExternalStorageMounted()) {
            try {
                String filesDir2 = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files";
                File file2 = new File(filesDir2);
                if (file2.exists()) {
                    deleteFilesRecursively(file2);
                }
            } catch (Exception e) {
                FileLogger.logError("VersionCtrl", "upgradeToXiaolaba delete external files error", e);
            }
        }
    }

}
