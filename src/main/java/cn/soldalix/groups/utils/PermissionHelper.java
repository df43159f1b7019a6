/*
 * A shared singleton that runs runtime permission requests through EasyPermissions for activities
 * and fragments. It forwards grant, denial and result callbacks to the latest requester, which it
 * holds only weakly. Request options live on the singleton: chained setters set them just before a
 * request, and requestPermissionsFromFragment resets the request code and force flag afterwards,
 * while finishOnCancel persists. It also builds permission descriptions and shows settings dialogs
 * for app permissions, location services and notifications. Hosts pass system results to
 * handleRequestPermissionsResult so that they reach EasyPermissions.
 */
package cn.soldalix.groups.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.Welcome;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.easypermissions.EasyPermissions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper implements EasyPermissions.PermissionCallbacks {

    private static PermissionHelper instance = null;
    private WeakReference<PermissionListener> callback;
    /**
     * Audio recording plus both external storage permissions, which buildPermissionDescription
     * folds into a single storage label.
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private boolean finishOnCancel;
    private boolean forceRequest;
    /**
     * Static and shared by all callers. It is used only by fragment requests, starting at 123 and
     * set back to 123 after each one.
     */
    public static short requestCode = 123;

    private PermissionHelper() {}

    /**
     * Creates the instance lazily on first call and checks again inside the lock, so concurrent
     * first calls share one instance.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }



    public static boolean hasPermissions(Context context, @NonNull String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    /**
     * Appends one label and a comma per permission, so non-empty output ends with a comma and an
     * empty list gives "". For RECORD_AUDIO, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE the
     * result is the audio label, a comma, the storage label and a comma. The read entry finds the
     * storage label already present and skips both label and comma. Unlisted permissions add only
     * a comma, and the pseudo-permission "notification_permission" maps to the notification label.
     */
    public static String buildPermissionDescription(Context context, List<String> perms) {
        StringBuilder builder = new StringBuilder();
        for (String perm : perms) {
            if (Manifest.permission.CAMERA.equals(perm)) {
                builder.append(context.getString(R.string.permission_camera));
            } else if (Manifest.permission.READ_CONTACTS.equals(perm) || Manifest.permission.GET_ACCOUNTS.equals(perm)) {
                builder.append(context.getString(R.string.permission_read_contacts));
            } else if (Manifest.permission.RECORD_AUDIO.equals(perm)) {
                builder.append(context.getString(R.string.permission_record_audio));
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(perm)) {
                builder.append(context.getString(R.string.permission_access_fine_location));
            } else if (Manifest.permission.READ_PHONE_STATE.equals(perm)) {
                builder.append(context.getString(R.string.permission_read_phone_state));
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)||Manifest.permission.READ_EXTERNAL_STORAGE.equals(perm)) {
                String permission_write_external_storage = context.getString(R.string.permission_write_external_storage);
                if (builder.indexOf(permission_write_external_storage) >= 0) {
                    continue;
                }
                builder.append(permission_write_external_storage);
            }else if("notification_permission".equals(perm)){
                builder.append(context.getString(R.string.permission_notifycation));
            }

            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Requests coarse and fine location from the fragment when one is given, else from the
     * activity, which must then implement PermissionListener. BleManager.ensureAdapterEnabled runs
     * right after the request is issued, whatever its outcome.
     */
    public static void requestLocationPermissions(@NonNull final Activity activity, @Nullable final BaseResponseFragment fragment, final boolean finishOnCancel) {
        if (fragment != null) {
            getInstance().setFinishOnCancel(finishOnCancel)
                    .requestPermissionsFromFragment(fragment, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            getInstance().setFinishOnCancel(finishOnCancel)
                    .requestPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION);
        }
        BleManager.getInstance().ensureAdapterEnabled();
    }

    /**
     * Only checks location services. On API 23 and up, if neither the GPS nor the network provider
     * is on, it shows the settings dialog and returns false. Below API 23 it returns true without
     * checking and issues no permission request.
     */
    public static boolean checkAndRequestLocation(@NonNull final Activity activity, @Nullable final BaseResponseFragment fragment, final boolean finishOnCancel){
        boolean locationEnabled = true;
        if (Build.VERSION.SDK_INT >= 23 && !isLocationEnabled(activity)) {
            showLocationSettingsDialog(activity, fragment, finishOnCancel);
            locationEnabled=false;
        }
        return locationEnabled;
    }

    /**
     * Cancel closes the fragment or finishes the activity only when the finishOnCancel argument is
     * set. The settings button starts location settings with request code 1111 from the fragment
     * if there is one, so the result returns there, else from the activity.
     */
    public static void showLocationSettingsDialog(@NonNull final Activity activity, @Nullable final BaseResponseFragment fragment, final boolean finishOnCancel){
        final CustomDialog dialog = UIAction.createMgDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.alignMessage(17);
        dialog.setTitle(AppResources.getString(R.string.permission_title));
        dialog.setMessageStringRes(R.string.ble_toast);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, AppResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(finishOnCancel){
                    if(fragment != null){
                        fragment.closeSelf();
                    }else{
                        activity.finish();
                    }
                }
            }
        });
        dialog.setButton(Dialog.BUTTON_POSITIVE, AppResources.getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if(fragment != null){
                    fragment.startActivityForResult(intent, 1111);
                }else{
                    activity.startActivityForResult(intent, 1111);
                }
            }
        });
        dialog.show();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checking GPS is enabled
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Checking Network is enabled
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Stores the listener weakly and returns that same listener, which gives the requesting method
     * a strong reference for the rest of its run.
     */
    public PermissionListener setCallback(PermissionListener callback) {
        this.callback = new WeakReference<>(callback);
        return this.callback.get();
    }

    /**
     * Changes the static code used by the next requestPermissionsFromFragment; requestPermissions
     * always uses 124.
     */
    public PermissionHelper setRequestCode(Short requestCode){
        this.requestCode = requestCode;
        return this;
    }

    /** Makes the next fragment request ask the system even when the permissions are held. */
    public PermissionHelper setForceRequest(boolean forceRequest){
        this.forceRequest = forceRequest;
        return this;
    }

    /**
     * Only the cancel button of showPermissionSettingsDialog reads this. Unlike the request code
     * it is not reset, so it stays in force for later dialogs.
     */
    public PermissionHelper setFinishOnCancel(boolean finishOnCancel){
        this.finishOnCancel = finishOnCancel;
        return this;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        PermissionListener listener = callback != null ? callback.get() : null;
        if (listener != null) {
            // get() can be null after the listener is collected, so the target is checked too.
            listener.onPermissionsGranted(requestCode, perms);
        }
    }

    /**
     * The activity must implement PermissionListener or the cast throws. When all permissions are
     * already held, onPermissionsGranted(124, ...) is called at once with no system prompt.
     */
    public void requestPermissions(Activity activity, @NonNull String... permissions) {
        PermissionListener listener = getInstance().setCallback((PermissionListener) activity);
        if (!hasPermissions(activity, permissions)) {
            EasyPermissions.requestPermissions(activity, "", R.string.ok, R.string.cancel, 124, permissions);
        }else{
            listener.onPermissionsGranted(124, Arrays.asList(permissions));
        }
    }

    public interface PermissionListener {
        void onPermissionsGranted(int requestCode, List<String> perms);
        void onPermissionsDenied(int requestCode, List<String> perms);
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * A list containing "notification_permission" selects the notification message. Any other list
     * is described through buildPermissionDescription inside the permission_hint text, along with
     * the app name.
     */
    public void showPermissionSettingsDialog(final Context context, List<String> morePerms) {
        CustomDialog dialog = UIAction.createMgDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.alignMessage(17);
        dialog.setTitle(context.getString(R.string.permission_title));
        String message ;
        if(morePerms.contains("notification_permission")){
            message = context.getString(R.string.permission_notifycation_enable_message);
        }else{
            message = AppResources.getFormattedString(R.string.permission_hint,
                    AppResources.getString(R.string.app_name), buildPermissionDescription(context, morePerms));
        }

        dialog.setMessage(message);
        dialog.setMessageRes(-1);
        dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details screen in system settings. Only Welcome starts it for a
                // result, with code 124, so other contexts get no result back.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + context.getPackageName());
                intent.setData(uri);
                if(context instanceof Welcome){
                    ((Welcome)context).startActivityForResult(intent, 124);
                }else{
                    context.startActivity(intent);
                }
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With finishOnCancel set, only Welcome and MGBaseFragmentActivity contexts are
                // finished; others stay open.
                if(finishOnCancel){
                    if(context instanceof Welcome){
                        ((Welcome)context).finish();
                    }else if(context instanceof MGBaseFragmentActivity){
                        ((MGBaseFragmentActivity)context).finish();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns with no callback when the fragment is null or not added, since it then has no
     * activity to check. forceRequest sends the system request even when every permission is held.
     * Otherwise, permissions already held are reported granted at once with the current
     * requestCode.
     */
    public void requestPermissionsFromFragment(BaseResponseFragment fragment, @NonNull String... perms){
        if(fragment == null || !fragment.isAdded()){
            return;
        }
        PermissionListener listener = getInstance().setCallback(fragment);
        if (forceRequest || !hasPermissions(fragment.getActivity(), perms)) {
            EasyPermissions.requestPermissions(fragment, "",
                    R.string.ok, R.string.cancel, requestCode, perms);
        }else{
            listener.onPermissionsGranted(requestCode, Arrays.asList(perms));
        }
        // Restores the defaults so a code from setRequestCode or a forced request affects only
        // this one request.
        requestCode=123;
        forceRequest=false;
    }


    /**
     * Reads the OP_POST_NOTIFICATION app op for this app's uid and package through reflection on
     * AppOpsManager.checkOpNoThrow, and returns true only for MODE_ALLOWED. Any reflection failure
     * is printed and yields false, which checkNotificationPermission treats as disabled.
     */
    @TargetApi(19)
    public boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class<?> appOpsClass = null;

        boolean result = false;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (int) opPostNotificationValue.get(Integer.class);
            result = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Passes the pseudo-permission "notification_permission" so the settings dialog shows the
     * notification message instead of a permission list.
     */
    public void checkNotificationPermission(Context context){
        if(!isNotificationEnabled(context)){
            List<String> permsList = new ArrayList<>();
            permsList.add("notification_permission");
            showPermissionSettingsDialog(context, permsList);
        }
    }

    /**
     * Like onPermissionsGranted, drops the event when no listener is set or the listener has been
     * collected.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionListener listener = callback != null ? callback.get() : null;
        if (listener != null) {
            listener.onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionListener listener = callback != null ? callback.get() : null;
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Hands a host's system result to EasyPermissions together with that host.
     */
    public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object host) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, host);
    }
}
