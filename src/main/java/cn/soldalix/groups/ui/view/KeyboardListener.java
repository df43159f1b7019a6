/*
 * Maps the generic ViewStateListener hooks onto keyboard hooks: isReady, onPageChanged and
 * isSelectable become the detect flag, shown and hidden. Each default then hands on to a narrower
 * hook, ending in empty or false defaults.
 */
package cn.soldalix.groups.ui.view;

/**
 * A screen told when the soft keyboard shows or hides (each hook hands on to the next, so a screen
 * overrides the one it needs).
 */
public interface KeyboardListener extends ViewStateListener {

    /** DetectKeyboardRelativeLayout reports a shown keyboard only while this holds. */
    @Override
    default boolean isReady() {
        return isDetectEnabled();
    }

    /** DetectKeyboardRelativeLayout: the keyboard was shown with this height. */
    @Override
    default void onPageChanged(int keyboardHeight) {
        onKeyboardShown(keyboardHeight);
    }

    /**
     * DetectKeyboardRelativeLayout: the keyboard went away; returns true (the layout keeps counting
     * it as shown) while the screen keeps the keyboard locked.
     */
    @Override
    default boolean isSelectable(int keyboardHeight) {
        // While the keyboard is locked, onKeyboardHidden is not called at all.
        if (isKeyboardLocked()) {
            return true;
        }
        // The boolean that onKeyboardHidden returns is ignored here. This hook returns false
        // whenever the lock is off.
        onKeyboardHidden(keyboardHeight);
        return false;
    }

    @Override
    default void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
    }

    /** The keyboard was shown or hidden; heights in pixels. */
    default void onKeyboardChanged(boolean shown, int keyboardHeight, int statusBarHeight, int screenHeight, int originHeight) {
        // This is a second entry point: shown goes to onKeyboardShown and hidden to
        // onKeyboardHidden, the same hooks onPageChanged and isSelectable reach.
        onKeyboardStateChanged(shown, keyboardHeight, statusBarHeight, screenHeight, originHeight);
    }

    default void onKeyboardStateChanged(boolean shown, int keyboardHeight, int statusBarHeight, int screenHeight, int originHeight) {
        if (shown) {
            onKeyboardShown(keyboardHeight);
        } else {
            onKeyboardHidden(keyboardHeight);
        }
    }

    default void onKeyboardShown(int keyboardHeight) {
        onKeyboardEvent(keyboardHeight);
    }

    /** The keyboard came up (screens close their pickers). */
    default void onKeyboardEvent(int keyboardHeight) {
        // A shown keyboard ends in onPickerModeChange, whose default does nothing.
        onPickerModeChange(keyboardHeight);
    }

    default void onPickerModeChange(int keyboardHeight) {
    }

    /** @return true when the screen handled the keyboard going away. */
    default boolean onKeyboardHidden(int keyboardHeight) {
        return false;
    }

    /** Whether the screen wants keyboard changes reported at all. */
    default boolean isDetectEnabled() {
        return true;
    }

    /** Whether the screen keeps the keyboard as it is (no changes reported meanwhile). */
    default boolean isKeyboardLocked() {
        return false;
    }

    default boolean shouldInterceptKeyboard() {
        // Reports the same value as isKeyboardLocked unless it is overridden on its own.
        return isKeyboardLocked();
    }

    /** @return true when the screen consumed the key. */
    default boolean interceptKey(int keyCode) {
        return false;
    }
}
