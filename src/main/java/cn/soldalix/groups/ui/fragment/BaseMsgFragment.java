/*
 * Message tab base that calls refresh each time the tab is shown again; the isAdded check keeps a
 * refresh from running while the fragment is not attached.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.ui.base.BaseResponseFragment;

/**
 * Base of the main screen's message tab (MainActivity keeps one and shows or hides it with the
 * other tabs): the tab reloads its messages each time it is shown again.
 */
public abstract class BaseMsgFragment extends BaseResponseFragment {

    /** Reloads the tab's messages. */
    protected abstract void refresh();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isAdded()) {
            refresh();
        }
    }
}
