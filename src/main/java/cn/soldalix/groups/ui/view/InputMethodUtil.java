/*
 * Keeps a count in a static field, backed by the AppPreferences last-keyboard-height value, and
 * uses it to gate a check for exactly one enabled input method.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.AppPreferences;

import java.util.List;

public class InputMethodUtil {
    /**
     * -1 means the value has not yet been read from preferences.
     */
    private static int imeCount = -1;

    public static int getImeCount() {
        if (imeCount == -1) {
            imeCount = AppPreferences.getLastKeyboardHeight(MGApp.getInstance());
        }
        return imeCount;
    }

    public static void setImeCount(int count) {
        // Values below 1 are ignored. A changed value is saved only on API 9 and above, but the
        // field is updated either way.
        if (count >= 1) {
            if (count != InputMethodUtil.imeCount) {
                if (Build.VERSION.SDK_INT >= 9) {
                    AppPreferences.setLastKeyboardHeight(MGApp.getInstance(), count);
                }
            }
            InputMethodUtil.imeCount = count;
        }
    }
    public static boolean hasSingleInputMethod(Context context) {
        boolean singleInputMethod = false;
        // Returns false without querying the system while the stored count is below 1.
        if (getImeCount() >= 1) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                List<InputMethodInfo> ImiList = imm.getEnabledInputMethodList();
                singleInputMethod = (ImiList != null && ImiList.size() == 1);
            }
        }

        return singleInputMethod;
    }
}
