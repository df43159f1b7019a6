/*
 * Sends the keyboard listener's key hook to onPreviewKey. That consumes nothing by default, so a
 * screen overrides onPreviewKey to see keys first.
 */
package cn.soldalix.groups.ui.view;

/**
 * A screen laid out around the soft keyboard (a KeyboardListener for DetectKeyboardRelativeLayout)
 * that may also see a key before the screen handles it (onPreviewKey).
 */
public interface KeyboardLayoutCallback extends KeyboardListener {

    @Override
    default boolean interceptKey(int keyCode) {
        return onPreviewKey(keyCode);
    }

    /** @return true when the screen consumed the key. */
    default boolean onPreviewKey(int keyCode) {
        return false;
    }
}
