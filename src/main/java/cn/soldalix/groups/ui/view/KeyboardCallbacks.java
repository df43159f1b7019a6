/*
 * Declares the callbacks a keyboard view reports to: key clicks, typed characters, and selection
 * of a key type.
 */
package cn.soldalix.groups.ui.view;

import android.view.View;

public interface KeyboardCallbacks {
    public interface KeyEventListener {
        void onKeyClick(View v);

        void onKeyInput(View v, int keyCode, char character);
    }

    public interface KeySelectionListener {
        void onKeySelected(KeyboardCallbacks keyboard, int type);
    }
}
