/*
 * Turns each AppBarLayout offset into one of four int states and calls onStateChanged only when
 * the state differs from the last one. State 1 is offset 0. State 2 is an offset whose size
 * reaches the total scroll range. State 4 is more than half the range but less than all of it, and
 * state 3 is everything else. Each offset is logged with its resulting state.
 */
package cn.soldalix.architecture.list;

import android.support.design.widget.AppBarLayout;
import android.util.Log;

/**
 * AppBarLayout滚动监听
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts at 3, so a first offset in the lower-half band produces no callback.
     */
    public int state = 3;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (state != 1) {
                onStateChanged(appBarLayout, 1, i);
            }
            state = 1;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (state != 2) {
                onStateChanged(appBarLayout, 2, i);
            }
            state = 2;
        } else if (Math.abs(i) > appBarLayout.getTotalScrollRange()/2&&Math.abs(i)< appBarLayout.getTotalScrollRange()) {
            if (state != 4) {
                onStateChanged(appBarLayout, 4, i);
            }
            state = 4;
        } else {
            if (state != 3) {
                onStateChanged(appBarLayout, 3, i);
            }
            state = 3;
        }

        Log.d("AppBarStateChange", "onOffsetChanged: " + i + "===state:" + state);
    }

    /**
     * 滚动监听
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, int state, int offset);
}
