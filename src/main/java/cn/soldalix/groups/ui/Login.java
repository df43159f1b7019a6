/*
 * Login screen that can open without a signed-in user. onCreate first checks
 * HashUtils.isDeviceRooted and, if it reports true, asks the user to confirm before continuing.
 * initNfc then either jumps to the main screen when an auto-login account exists or shows
 * LoginFragment, and it clears notifications. onStop shows a toast when the top task has moved to
 * another app that Utility.isSystemApp does not report as a system app.
 */
package cn.soldalix.groups.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageNotifier;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.base.FragmentActivityBase;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LoginFragment;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.HashUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.List;

public class Login extends MGBaseFragmentActivity {

	public static Intent createIntent(Context context) {
		// setFlags replaces any flags on the intent with CLEAR_TOP alone, while
		// createClearTopIntent adds CLEAR_TOP and SINGLE_TOP to whatever is already there.
		return createBaseIntent(context).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

    public static Intent createClearTopIntent(Context context) {
        return createBaseIntent(context)
               .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private static Intent createBaseIntent(Context context) {
        return new Intent(context, Login.class)
                .putExtra("status_bar_not_transparent", true);
    }

    private void initNfc() {
        // With a saved auto-login account, the main screen is started via buildMainIntent(this,
        // true) and this activity is finished.
        if (ContentQueries.LoginAccount.hasAutoLoginAccount(this)) {
            MGApp sApp = MGApp.getInstance();
            startActivity(sApp.buildMainIntent(this, true));
            finish();
        }


        setContentView(R.layout.content_frame);
        // The fragment is added only when content_frame is empty, so a restored LoginFragment is
        // not doubled.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, LoginFragment.newInstance()).commit();
        }
        MessageNotifier.clearAllNotifications(this);
        // Cancel user login in notification
        NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
        nmc.cancel(4101);
    }

	@Override
	protected boolean listensForOwnFinish() {
		return true;
	}

    //判断是否需要跳过登录
    @Override
    protected boolean isLoginExempt() {
        return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (HashUtils.isDeviceRooted()) {
            CustomDialog dialog = UIAction.createMgDialog(this);
            dialog.setMessageStringRes( R.string.root_hint);
            dialog.setTitle(R.string.warn_hint);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel ends the whole process with System.exit(0) instead of only closing
                    // this screen.
                    System.exit(0);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming runs the same setup as on a non-rooted device, so initNfc is
                    // reached on both paths.
                    initNfc();
                }
            });
            dialog.show();
        } else {
            initNfc();
        }
	}

    @Override
    protected void onStop() {
        super.onStop();

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE) ;
        // getRunningTasks(1) asks for at most the topmost task; the package of its top activity is
        // compared with this app's, ignoring case.
        List<ActivityManager.RunningTaskInfo> taskInfoList  = am.getRunningTasks(1);
        if (!Utility.isEmpty((Collection) taskInfoList)) {
            String activityPackageName = taskInfoList.get(0).topActivity.getPackageName();
            String packageName = getPackageName();
            if (!StringUtils.isSameIgnoreCase(packageName, activityPackageName)) {
                // Inside this branch the packages differ, so the toast appears exactly when the
                // other package is not reported as a system app.
                if (StringUtils.isSameIgnoreCase(packageName, activityPackageName) || !Utility.isSystemApp(this, activityPackageName)) {
                    ((FragmentActivityBase) this).showShortToast((CharSequence) getString(R.string.alam_fmt, getString(R.string.app_name)));
                }
            }
        }
    }
}
