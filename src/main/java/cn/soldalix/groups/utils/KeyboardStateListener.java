/*
 * Bridges the generic ViewStateListener callbacks to keyboard-named methods through default
 * methods, so an implementing screen writes only the four keyboard methods. Each default passes
 * its arguments through unchanged. The layout's changed flag therefore arrives as shown, and the
 * height given to isSelectable arrives as position.
 */
package cn.soldalix.groups.utils;

import cn.soldalix.groups.ui.view.ViewStateListener;

/**
 * The soft keyboard's comings and goings as a screen with a reply footer hears them from its
 * {@link cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout}, which reports them through
 * {@link ViewStateListener}: a new keyboard height, the layout laid out again, the keyboard
 * hidden, and whether the listener wants the events (the footer is showing).
 */
public interface KeyboardStateListener extends ViewStateListener {

    /** The keyboard was shown with this height. */
    void onKeyboardHeightChanged(int height);

    /** The layout was laid out again with the keyboard shown or not. */
    void onKeyboardStateChanged(boolean shown, int left, int top, int right, int bottom);

    /**
     * The keyboard was hidden (its last height given); returns whether the event was taken.
     */
    boolean onSoftKeyEvent(int position);

    /** Whether the reply footer is showing, so that keyboard events concern it. */
    boolean isFooterShowing();

    @Override
    default void onPageChanged(int height) {
        onKeyboardHeightChanged(height);
    }

    @Override
    default void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
        onKeyboardStateChanged(changed, l, t, r, b);
    }

    /**
     * Whatever onSoftKeyEvent returns is the answer to isSelectable, so taking the event and being
     * selectable are one flag.
     */
    @Override
    default boolean isSelectable(int height) {
        return onSoftKeyEvent(height);
    }

    /**
     * isReady is true exactly while the footer reports itself showing.
     */
    @Override
    default boolean isReady() {
        return isFooterShowing();
    }
}
