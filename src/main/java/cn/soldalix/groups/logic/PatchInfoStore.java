/*
 * Persists five fields of a version-check result into the "patch_info" shared preferences, each
 * under a short key.
 */
package cn.soldalix.groups.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;

public class PatchInfoStore {

    /**
     * MODE_MULTI_PROCESS makes the file be checked for changes by other processes even after it is
     * loaded; the lint suppression covers that constant.
     */
    @SuppressLint("InlinedApi")
    private static SharedPreferences getPatchPreferences(Context context) {
        return context.getSharedPreferences("patch_info", Context.MODE_MULTI_PROCESS);
    }

    public static void savePatchInfo(Context context, CheckVersionUpdateResp.VersionInfo versionInfo) {
        SharedPreferences settings = getPatchPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("abc", versionInfo.getBuildCount());
        editor.putString("pbc", versionInfo.getCurrentVersion());
        editor.putString("pu", versionInfo.getDownloadUri());
        editor.putString("m", versionInfo.getClientOSVersion());
        editor.putLong("s", versionInfo.getFileSize());
        // commit() writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        editor.commit();
    }
}
