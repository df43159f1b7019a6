/*
 * Hosts RegisterInputInfoFragment, built from the launching intent. buildIntent adds no extras,
 * and isLoginExempt is overridden to return true for this screen.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.RegisterInputInfoFragment;

public class Register extends MGBaseFragmentActivity {

	public static Intent buildIntent(Context context) {
		return new Intent(context, Register.class);
	}

	public static RegisterInputInfoFragment createFragment(Intent intent) {
		return createFragment(RegisterInputInfoFragment.class, intent);
	}
	
	@Override
	protected Fragment createContentFragment() {
		return createFragment(getIntent());
	}
	
	@Override
	protected boolean isLoginExempt() {
	    return true;
	}

}
