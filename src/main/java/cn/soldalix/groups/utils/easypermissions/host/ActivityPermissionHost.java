/*
 * Permission host for an Activity that sends requests and rationale checks through ActivityCompat
 * and returns the Activity itself as its Context.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

class ActivityPermissionHost extends AbstractPermissionHost<Activity> {
    public ActivityPermissionHost(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void requestPermissionsNow(int requestCode, @NonNull String... permissionNames) {
        // Results come back to the Activity's onRequestPermissionsResult with this same
        // requestCode.
        ActivityCompat.requestPermissions(getTarget(), permissionNames, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale2(@NonNull String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getTarget(), perm);
    }

    @Override
    public Context getContext() {
        return getTarget();
    }
}
