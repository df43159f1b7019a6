/*
 * A variant of the Main screen that runs without a login and turns off several of Main's features:
 * the floating layer, NFC dispatch, the floating contact, data sync and content-list sync. It uses
 * its own left-menu and message-list fragments and loads the group list through its own
 * GroupListManager. After creation it posts a one-time check that shows any stored kick-out
 * message in a dialog the user cannot cancel. The stored message is cleared only when the user
 * confirms it.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.GroupListManager;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.fragment.ActionFragment;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.OVCardMessageListFragment;
import cn.soldalix.groups.ui.fragment.OVMainLeftMenuFragment;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class OVStart extends Main {
    private GroupListManager dataLoader;
    private CustomDialog noticeDialog;
    private TextView titleView;

    public static Intent createIntent(Context context) {
        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a new
        // one.
        return new Intent(context, OVStart.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected boolean isLoginExempt() {
        return true;
    }

    @Override
    protected boolean isFloatingLayerEnabled() {
        return false;
    }

    @Override
    protected void initFloatingLayerSettings() {

    }

    @Override
    protected ActionFragment createLeftMenuFragment() {
        return OVMainLeftMenuFragment.registerShopReceiver();
    }

    @Override
    protected CardMessageListFragment createContentFragment2() {
        return new OVCardMessageListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // The loader is created before super.onCreate, so it is already set if the base class
	    // calls loadGroupData during creation.
	    dataLoader = new GroupListManager(getApplicationContext());
        super.onCreate(savedInstanceState);
        titleView = getTitleText();
        if (titleView != null) {
            // The app name is used only when the title is still empty after the base class has set
            // up the screen.
            if (titleView.length() < 1) {
                titleView.setText(R.string.app_name);
            }
        }

        // Posted so that the dialog is shown after onCreate has returned, not in the middle of
        // creation.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showEvaluationDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open dialog is dismissed here so that it does not outlive the activity's window.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    /**
     * Left empty so that the base screen's data sync does nothing here.
     */
    @Override
    protected synchronized void syncData() {
    }

    @Override
    protected synchronized void loadGroupData() {
        dataLoader.loadGroupList(getCurrentUserId(), null);
    }

    @Override
    protected void syncContentList() {
    }

    @Override
    public void selectGroup(GroupListLoader.GroupInfo2 group, String groupNumber, String groupName, String sn,
                            String type, String shortGroupName, boolean notifyRefreshMessage) {
        super.selectGroup(group, groupNumber, groupName, sn, type, shortGroupName, notifyRefreshMessage);

        // With no group selected, the title falls back to the app name.
        if (groupNumber == null) {
            if (titleView != null) {
                titleView.setText(R.string.app_name);
            }
        }
        // The right image view is hidden after every group selection, whatever the base class set.
        getRightImageView().setVisibility(View.GONE);
    }

    @Override
    protected void setupNfcFilters() {
    }

    @Override
    protected void setFloatingContactVisible(boolean visible) {
    }

    @Override
    protected void enableNfcDispatch() {
    }

    private void showEvaluationDialog() {
        if (isFinishing()) {
            return;
        }
        // Nothing is shown unless a non-empty kick-out message was stored.
        String message = AppPreferences.getKickOutMessage(this);
        if (!StringUtils.isEmpty(message)) {
            noticeDialog = UIAction.createMgDialog(this);
            UIAction.configureNonCancelable(noticeDialog);
            noticeDialog.setTitle(R.string.tip);
            noticeDialog.setMessage(message);
            noticeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The message is cleared only on OK. Since the dialog cannot be
                            // cancelled, it is shown again on the next start until the user
                            // confirms.
                            AppPreferences.clearKickOutMessage(OVStart.this);
                        }
                    });
            noticeDialog.show();
        }
    }

}
