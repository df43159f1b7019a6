package cn.soldalix.groups.ui;

import android.view.View;

/**
 * A main screen that shows its screens as tabs; screens opened inside it are not standalone.
 */
public interface MainTabActivity {
    /** The tab strip of the screen. */
    View getTabLayout();
}
