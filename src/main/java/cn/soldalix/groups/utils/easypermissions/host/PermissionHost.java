package cn.soldalix.groups.utils.easypermissions.host;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Abstraction to unify interaction between {@link android.app.Activity}, {@link android.app.Fragment},
 * and {@link android.support.v4.app.Fragment} for default Permission.
 *
 */
public abstract class PermissionHost<T> {
    private T target;

    public PermissionHost(@NonNull T host) {
        this.target = host;
    }

    /**
     * Request a set of permissions, showing rationale if the system requests it.
     */
    public void requestPermissionsWithRationale(@NonNull String rationale,
                                 @StringRes int positiveButton,
                                 @StringRes int negativeButton,
                                 int requestCode,
                                 @NonNull String... permissionNames) {
        // If any one permission needs a rationale, the whole set goes through the rationale path.
        // Otherwise all are requested at once.
        if (shouldShowRationale(permissionNames)) {
            showRationaleThenRequest(rationale, positiveButton, negativeButton, requestCode, permissionNames);
        } else {
            requestPermissionsNow(requestCode, permissionNames);
        }

    }

    /**
     * Directly call system to request permissions.
     */
    public abstract void requestPermissionsNow(int requestCode, @NonNull String... permissionNames);

    /**
     * Called instead of a direct request when a rationale should be shown for the permissions.
     */
    public abstract void showRationaleThenRequest(@NonNull String rationale,
                                                  @StringRes int positiveButton,
                                                  @StringRes int negativeButton,
                                                  int requestCode,
                                                  @NonNull String... permissionNames);


    /**
     * Get the context associated with the host.
     */
    public abstract Context getContext();

    /**
     * Return {@code true} if should display UI rationalizing the request for a permission.
     */
    public boolean shouldShowRationale(@NonNull String... permissions) {
        // Stops at the first permission that needs a rationale. An empty array returns false.
        for (String perm : permissions) {
            if (shouldShowRequestPermissionRationale2(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-permission check behind shouldShowRationale. Each host answers it with its own platform
     * call, and the legacy host always returns false.
     */
    abstract public boolean shouldShowRequestPermissionRationale2(@NonNull String perm);


    @NonNull
    public T getTarget() {
        return target;
    }


    /**
     * Create a new instance of a host object for an {@link Activity}.
     */
    @NonNull
    public static PermissionHost forActivity(Activity activity) {
        // Below API 23 (M) the returned legacy host throws on any request, so callers must not
        // request permissions on such devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHost(activity);
        } else {
            return new ActivityPermissionHost(activity);
        }
    }

    /**
     * Create a new instance of a host object for a framework {@link android.app.Fragment}.
     */
    @NonNull
    public static PermissionHost forFragment(Fragment fragment) {
        // Same API 23 split as forActivity, with the framework Fragment as target.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHost(fragment);
        } else {
            return new FrameworkFragmentPermissionHost(fragment);
        }
    }

    /**
     * Create a new instance of a host object for a support library {@link android.support.v4.app.Fragment}.
     */
    @NonNull
    public static PermissionHost forFragment(android.support.v4.app.Fragment fragment) {
        // Same API 23 split, with the support Fragment as target.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHost(fragment);
        } else {
            return new SupportFragmentPermissionHost(fragment);
        }
    }

}
