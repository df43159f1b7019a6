/*
 * Callbacks by which a scrolling component reports scroll moves and closed pickers, and asks
 * whether to refresh or take a touch.
 */
package cn.soldalix.groups.utils;

/**
 * What an editing screen answers about its scrolling content: scroll changes, whether it wants a
 * refresh, whether it takes a touch, and a picker closing.
 */
public interface ActionListener {

    void onScrollChanged(boolean scrollStateChanged, int l, int t, int oldl, int oldt);

    boolean needsRefresh();

    boolean isTouchIntercepted(int ev);

    void onPickerHidden(int id);
}
