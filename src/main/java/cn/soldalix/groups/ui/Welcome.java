/*
 * Gates the app on its permissions. onCreate asks PermissionHelper for all of them, and the helper
 * reports back through the listener methods after onRequestPermissionsResult hands it the system's
 * answer. Full permission opens the main screen and closes this one. A refusal shows the settings
 * prompt, and returning from settings with request 124 starts the request again.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.ui.base.ActivityBase;
import cn.soldalix.groups.utils.PermissionHelper;

import java.util.List;

/**
 * The entry screen that asks for the app's permissions ({@link PermissionHelper#PERMISSIONS})
 * and, once they are granted, opens the main screen. When they are refused it shows the
 * settings prompt, which opens the app's settings for result 124 (asked again on return) or
 * closes this screen on cancel.
 */
public class Welcome extends ActivityBase implements PermissionHelper.PermissionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionHelper.getInstance().requestPermissions(this, PermissionHelper.PERMISSIONS);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The callback can report a partial grant, so the main screen opens only once every
        // permission in the set is held.
        if (PermissionHelper.hasPermissions(this, PermissionHelper.PERMISSIONS)) {
            // Closing this screen after starting the main one keeps Back from returning to it.
            startActivity(MGApp.getInstance().buildMainIntent(this, true));
            finish();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // With finishOnCancel set, cancelling the settings prompt closes this screen instead of
        // leaving it blank.
        PermissionHelper.getInstance().setFinishOnCancel(true).showPermissionSettingsDialog(this, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's answer to the shared helper, which then calls onPermissionsGranted
        // or onPermissionsDenied.
        PermissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults, PermissionHelper.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen, the permissions are requested again, since the
        // user may have changed them there.
        if (requestCode == 124) {
            PermissionHelper.getInstance().requestPermissions(this, PermissionHelper.PERMISSIONS);
        }
    }
}
