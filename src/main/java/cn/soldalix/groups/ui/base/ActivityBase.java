/*
 * Base activity for the app's plain screens, on AppCompatActivity, with helpers that show text or
 * a string resource as a toast.
 */
package cn.soldalix.groups.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Root of the app's plain activities: an AppCompat activity that shows toasts.
 */
public class ActivityBase extends AppCompatActivity {

    public void showLongToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A resource id is shown as a short toast.
     */
    public void showToast(int resId) {
        showShortToast(getString(resId));
    }
}
