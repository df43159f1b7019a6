/*
 * Gives the home screens short names for CommonFuncManager work: both check and checkVersion run
 * checkVersionUpdate2, uploadLog runs startLogUpload, and VersionPrompt passes a VersionInfo on to
 * UpdateNotifier.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The home screens' version check: CommonFuncManager's update check (request id
 * 512), log and client-info uploads, and the update prompt for a newer version.
 */
public class VersionChecker extends CommonFuncManager {

    public VersionChecker(Context context) {
        super(context);
    }

    /**
     * Makes the same call as checkVersion, so either name gives the same request and the same
     * listener callbacks.
     */
    public void check(Response.ResponseListener listener) {
        checkVersionUpdate2(listener);
    }

    public void checkVersion(Response.ResponseListener listener) {
        checkVersionUpdate2(listener);
    }

    public void uploadLog(int logType) {
        startLogUpload(logType);
    }

    /** Tells the user a newer version can be downloaded (the update notification). */
    public static class VersionPrompt {
        /**
         * Static, so no VersionChecker is needed to show the notification.
         */
        public static void show(Context context, CheckVersionUpdateResp.VersionInfo versionInfo) {
            UpdateNotifier.showUpdateNotification(context, versionInfo);
        }
    }
}
