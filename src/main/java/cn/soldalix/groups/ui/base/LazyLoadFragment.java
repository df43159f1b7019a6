/*
 * Defers loadData until two conditions hold at once: the activity is created and the screen is
 * visible to the user. Each of these events re-checks both conditions through loadIfVisible, and
 * dataLoaded makes the load run only once per view.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A title-bar screen that loads its data ({@link #loadData()}) only once it is shown: at once when
 * it is a screen of its own, or when it becomes the visible page of a pager. Subscriptions added
 * with {@link #addDisposable} end with its view.
 */
public abstract class LazyLoadFragment extends TitleBarFragment {

    private boolean activityCreated;
    private boolean dataLoaded;

    public static Intent buildFragmentIntent(Context context, Class<? extends Fragment> clazz) {
        return createActivityIntent(context, clazz);
    }

    /** Loads the screen's data. */
    protected abstract void loadData();

    /** Gets ready to send requests. */
    protected void prepareLoad() {
        initHandler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A pager may call setUserVisibleHint before the view exists; this flag keeps the load
        // from running that early.
        activityCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (activityCreated && !dataLoaded && getUserVisibleHint()) {
            // Set before loadData is called, so a visibility change during the load cannot start a
            // second one.
            dataLoaded = true;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // Reset so that a rebuilt view loads its data again.
        activityCreated = false;
        dataLoaded = false;
        super.onDestroyView();
    }
}
