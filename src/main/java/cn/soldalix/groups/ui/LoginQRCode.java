package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LoginQrCodeFragment;

public class LoginQRCode extends MGBaseFragmentActivity {

	/**
	 * Opens the login QR code screen; shown without a signed-in user. The scanner handles the
	 * code it reads (scan login, sign) instead of handing the text back.
	 */
	public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LoginQRCode.class);
        intent.putExtra("scan_result", true);
        return intent;
	}

    public static LoginQrCodeFragment createFragment(Intent intent) {
        return createFragment(LoginQrCodeFragment.class, intent);
    }


    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    /**
     * 判断是否需要跳过登录
     *
     * @return 如果需要，则返回 <code>true</code>
     */
    @Override
    protected boolean isLoginExempt() {
        return true;
    }
}
