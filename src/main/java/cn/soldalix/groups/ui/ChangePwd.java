/*
 * Password-change screen with two launch paths. newIntent carries no extras. newLoginIntent
 * carries the account name, old password and token. isLoginExempt tells the base activity whether
 * the screen may run under the login-exemption rule, based on those extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChangePwdFragment;

/**
 * 修改密码
 */
public class ChangePwd extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ChangePwd.class);
        return intent;
    }

    /**
     * The extras are chained onto the new intent. The token is what later lets isLoginExempt
     * return true.
     */
    public static Intent newLoginIntent(Context context, String accountName, String oldPwd,String token) {
        return new Intent(context, ChangePwd.class)
                .putExtra("account_name", accountName)
                .putExtra("old_pwd", oldPwd)
                .putExtra("token",token);
    }

    public static ChangePwdFragment getFragment(Intent intent) {
        return createFragment(ChangePwdFragment.class,intent);
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    /**
     * Returns true only when both "account_name" and "token" are present. An intent from newIntent
     * always gives false. "old_pwd" is not checked.
     */
    @Override
    protected boolean isLoginExempt() {
        Intent intent = getIntent();
        return intent.hasExtra("account_name") && intent.hasExtra("token");
    }
}
