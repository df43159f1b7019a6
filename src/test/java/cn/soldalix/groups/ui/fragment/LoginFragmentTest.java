package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen shows its fields' hints and entries, and refuses to log in without an account name. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void loginWithEmptyAccountIsRefused() {
        Login activity = Robolectric.buildActivity(Login.class, Login.createIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        View accountRow = activity.findViewById(R.id.account_name_layout);
        View passwordRow = activity.findViewById(R.id.password_layout);
        ((EditText) accountRow.findViewById(R.id.text)).setText("   ");
        ((EditText) passwordRow.findViewById(R.id.text)).setText("secret");

        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.login_hint_err_empty_account_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginScreenShowsHintsAndTheRegisterAndForgotPasswordEntries() {
        Login activity = Robolectric.buildActivity(Login.class, Login.createIntent(RuntimeEnvironment.getApplication()))
                .setup().get();

        assertEquals(activity.getString(R.string.login_hint_account),
                ((EditText) activity.findViewById(R.id.account_name_layout).findViewById(R.id.text)).getHint().toString());
        assertEquals(activity.getString(R.string.login_hint_password),
                ((EditText) activity.findViewById(R.id.password_layout).findViewById(R.id.text)).getHint().toString());
        assertEquals(activity.getString(R.string.login_act_register), ((TextView) activity.findViewById(R.id.register)).getText().toString());
        assertEquals(activity.getString(R.string.login_act_forget_pwd), ((TextView) activity.findViewById(R.id.forget_pwd)).getText().toString());
    }
}
