/*
 * Receives content shared into the app and shows a ShareTargetFragment. The fragment gets the
 * incoming Intent's extras plus its action and MIME type. The screen opens without login, but when
 * user info is missing a modal dialog appears, and closing it ends the screen. Back closes the
 * screen outright if no auto-login account is stored.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ShareTargetFragment;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.UIAction;

public class SelectShareGroup extends MGBaseFragmentActivity {

    /**
     * Set only when user info is missing at onCreate; otherwise it stays null.
     */
    private CustomDialog shareDialog;

    private static ShareTargetFragment createShareFragment(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        Bundle bundle = intent.getExtras();
        // A share that arrives with no extras still gets a new Bundle, so the action and type can
        // be added; a null action or type is stored as null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(ShareTargetFragment.actionKey, action);
        bundle.putString(ShareTargetFragment.typeKey, type);
        return ShareTargetFragment.newInstance(bundle);
    }

    @Override
    protected boolean isLoginExempt() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Without a stored auto-login account, back always finishes the screen; with one, back is
        // ignored in landscape and handled normally in portrait.
        if (!ContentQueries.LoginAccount.hasAutoLoginAccount(this)) {
            finish();
        } else if (!UIAction.isLandscape(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content_frame, createShareFragment( getIntent())).commit();
        }

        // This runs on every onCreate, recreation included, so the dialog appears again after
        // rotation if user info is still missing.
        boolean isMissing = MGBaseActivity.isUserInfoMissing(this);
        if (isMissing) {
            shareDialog = UIAction.createMgDialog((Context) this);
            shareDialog.alignMessage(Gravity.CENTER);
            shareDialog.setMessageStringRes(R.string.share_un_login);
            // Outside taps cannot close the dialog, but any dismissal, including the back key,
            // reaches the listener and finishes the screen.
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            shareDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   finish();
                }
            });
            shareDialog.show();
        }
    }
}
