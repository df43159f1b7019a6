/*
 * Abstract fragment base with hook methods for query changes, reset, pop-menu selection and
 * content text, each empty by default.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.FloatingPopMenu;

public abstract class ActionFragment extends BaseResponseFragment {

    public void onQueryChanged(String query) {
    }

    public void onReset() {
    }

    public void onItemSelected(FloatingPopMenu menu) {
    }

    public void getContentTxt() {
    }
}
