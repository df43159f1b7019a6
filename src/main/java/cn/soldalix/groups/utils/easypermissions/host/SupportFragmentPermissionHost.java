/*
 * Permission host for a support-library Fragment; requests and rationale checks go through the
 * Fragment, so results arrive in its onRequestPermissionsResult, and the context is the Fragment's
 * Activity, null when detached.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

class SupportFragmentPermissionHost extends AbstractNewApiPermissionHost<Fragment> {
    public SupportFragmentPermissionHost(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    public void requestPermissionsNow(int requestCode, @NonNull String... permissionNames) {
        getTarget().requestPermissions(permissionNames, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale2(@NonNull String perm) {
        return getTarget().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public Context getContext() {
        return getTarget().getActivity();
    }
}
