package cn.soldalix.groups.utils.easypermissions.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Base Host whose rationale step requests the permissions directly
 * through the host of the underlying Fragment or Activity,
 * with the lint check for new APIs suppressed.
 */
public abstract class AbstractNewApiPermissionHost<T> extends PermissionHost<T> {
    public AbstractNewApiPermissionHost(@NonNull T host) {
        super(host);
    }

    /**
     * This works like AbstractPermissionHost. The rationale arguments are ignored, and the
     * permissions are requested at once through a host built for the target's type. A target that
     * is none of the three types gets no request, and below API 23 the new host throws.
     */
    @Override
    @SuppressLint("NewApi")
    public void showRationaleThenRequest(@NonNull String rationale, int positiveButton,
                                         int negativeButton, int requestCode, @NonNull String... permissionNames) {
        if (getTarget() instanceof Fragment) {
            forFragment((Fragment) getTarget()).requestPermissionsNow(requestCode, permissionNames);
        } else if (getTarget() instanceof android.app.Fragment) {
            forFragment((android.app.Fragment) getTarget()).requestPermissionsNow(requestCode, permissionNames);
        } else if (getTarget() instanceof Activity) {
            forActivity((Activity) getTarget()).requestPermissionsNow(requestCode, permissionNames);
        }
    }
}
