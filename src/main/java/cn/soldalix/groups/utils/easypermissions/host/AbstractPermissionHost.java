/*
 * Base for hosts whose rationale step shows no dialog and requests the permissions straight away,
 * ignoring the rationale text and button resources. It builds a fresh host for the target through
 * the PermissionHost factories and calls that host's requestPermissionsNow.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Base Host whose rationale step requests the permissions directly
 * through the host of the underlying Fragment or Activity.
 */
public abstract class AbstractPermissionHost<T> extends PermissionHost<T> {
    public AbstractPermissionHost(@NonNull T host) {
        super(host);
    }

    @Override
    public void showRationaleThenRequest(@NonNull String rationale, int positiveButton,
                                         int negativeButton, int requestCode, @NonNull String... permissionNames) {
        // A support Fragment, a framework Fragment and an Activity are tried in turn; a target of
        // any other type makes the call do nothing.
        if (getTarget() instanceof Fragment) {
            forFragment((Fragment) getTarget()).requestPermissionsNow(requestCode, permissionNames);
        } else if (getTarget() instanceof android.app.Fragment) {
            forFragment((android.app.Fragment) getTarget()).requestPermissionsNow(requestCode, permissionNames);
        } else if (getTarget() instanceof Activity) {
            forActivity((Activity) getTarget()).requestPermissionsNow(requestCode, permissionNames);
        }
    }
}
