/*
 * Checks runtime permissions, starts requests for them through a PermissionHost built for an
 * activity or a support fragment, and turns the raw result arrays back into granted and denied
 * lists. For the callbacks to run, the host's onRequestPermissionsResult must pass its arrays to
 * the static method here, together with the objects that implement PermissionCallbacks.
 */
package cn.soldalix.groups.utils.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.soldalix.groups.utils.easypermissions.host.PermissionHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks them, asks for the missing ones through the host of an activity
 * or fragment (PermissionHost) and hands the answer to the host's PermissionCallbacks.
 */
public class EasyPermissions {

    /** Hears which of the asked permissions were granted and which denied. */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    /** True when every permission is granted (always before Android 6). */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        // Below API 23 permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first missing permission. An empty list returns true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(@NonNull Activity activity, @NonNull String rationale,
                                          int positiveButton, int negativeButton, int requestCode,
                                          @NonNull String... perms) {
        // The two overloads differ only in which PermissionHost they build. The rationale and
        // button ids are handed on unchanged.
        PermissionHost.forActivity(activity).requestPermissionsWithRationale(rationale, positiveButton,
                negativeButton, requestCode, perms);
    }

    public static void requestPermissions(@NonNull Fragment fragment, @NonNull String rationale,
                                          int positiveButton, int negativeButton, int requestCode,
                                          @NonNull String... perms) {
        PermissionHost.forFragment(fragment).requestPermissionsWithRationale(rationale, positiveButton,
                negativeButton, requestCode, perms);
    }

    /** Splits the answer into granted and denied and tells each receiver that listens. */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, @NonNull Object... receivers) {
        // Relies on permissions and grantResults having the same length and order, as the system
        // delivers them.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // A cancelled request arrives with empty arrays, which leaves both lists empty and calls
        // nothing.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            // Objects that don't implement PermissionCallbacks are passed over. For example,
            // CAMERA granted and RECORD_AUDIO denied calls onPermissionsGranted with [CAMERA] and
            // then onPermissionsDenied with [RECORD_AUDIO] on each receiver.
            if (receiver instanceof PermissionCallbacks) {
                // Every receiver gets the same list instances, so a receiver that changes them
                // changes what later receivers see.
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
