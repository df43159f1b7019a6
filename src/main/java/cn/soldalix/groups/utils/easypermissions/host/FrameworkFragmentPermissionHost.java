/*
 * Permission host for a framework Fragment that calls the Fragment's own permission methods; the
 * factories build it only on API 23 and above, which is why the new-API lint checks are
 * suppressed.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;

class FrameworkFragmentPermissionHost extends AbstractPermissionHost<Fragment> {
    public FrameworkFragmentPermissionHost(@NonNull Fragment fragment) {
        super(fragment);
    }

    @SuppressLint("NewApi")
    @Override
    public void requestPermissionsNow(int requestCode, @NonNull String... permissionNames) {
        getTarget().requestPermissions(permissionNames, requestCode);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldShowRequestPermissionRationale2(@NonNull String perm) {
        return getTarget().shouldShowRequestPermissionRationale(perm);
    }

    @SuppressLint("NewApi")
    @Override
    public Context getContext() {
        // Returns the Fragment's Activity, which is null while the Fragment is not attached.
        return getTarget().getActivity();
    }
}
