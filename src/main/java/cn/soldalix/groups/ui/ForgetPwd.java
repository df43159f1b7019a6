/*
 * Forgot-password screen that shows InputPictureVerifyCodeFragment and, being login exempt, can
 * open without a signed-in user.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.InputPictureVerifyCodeFragment;

/**
 * 忘记密码
 */
public class ForgetPwd extends MGBaseFragmentActivity {
    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, ForgetPwd.class);
    }
    //判断是否需要跳过登录
    @Override
    protected boolean isLoginExempt() {
        return true;
    }
    public static InputPictureVerifyCodeFragment createFragment(Context ctx,Intent intent) {
        // The intent is ignored here: the fragment always gets the fixed first argument 1 and the
        // forget_pwd_title string.
        return InputPictureVerifyCodeFragment.newInstance(1,ctx.getString(R.string.forget_pwd_title));
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(this, getIntent());
    }

}
