/*
 * Host the factories return below API 23, where permissions are granted at install time: both
 * request paths throw IllegalStateException, the context is null and no rationale is ever
 * reported.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

class LegacyPermissionHost extends PermissionHost<Object> {
    public LegacyPermissionHost(@NonNull Object host) {
        super(host);
    }

    @Override
    public void requestPermissionsNow(int requestCode, @NonNull String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @SuppressLint("NewApi")
    @Override
    public void showRationaleThenRequest(@NonNull String rationale,
                                         int positiveButton,
                                         int negativeButton,
                                         int requestCode,
                                         @NonNull String... permissionNames) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale2(@NonNull String perm) {
        // Because this always returns false, shouldShowRationale is false for any permissions, so
        // requestPermissionsWithRationale goes to requestPermissionsNow and throws.
        return false;
    }
}
