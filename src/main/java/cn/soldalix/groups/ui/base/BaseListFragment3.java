/*
 * Puts hooks on SimpleListFragment for the row layout and the screen layout, and the defaults keep
 * a key/value preference row and the inherited screen layout. Once the content is ready it runs
 * onLoadCache, so a screen can fill its list from stored data. It also offers short names for
 * closing the inherited progress dialog and for finishing with an OK result.
 */
package cn.soldalix.groups.ui.base;

import android.content.Intent;

import cn.soldalix.groups.R;

/**
 * A title-bar screen around one list of rows of type T (SimpleListFragment) whose row layout
 * comes from getItemLayoutId() or getItemLayoutResId().
 */
public abstract class BaseListFragment3<T> extends SimpleListFragment<T> {

    /** Layout of one row; a key/value preference row unless the screen names its own. */
    @Override
    protected int getItemLayoutId() {
        return getItemLayoutResId();
    }

    protected int getItemLayoutResId() {
        return R.layout.pref_item_a;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Runs after the superclass's own onContentReady work, so cached rows are shown only once
        // that setup has finished.
        onLoadCache();
    }

    /** Shows what an earlier request stored (see readCache) before a new request answers. */
    protected void onLoadCache() {
    }

    public void dismissLoading() {
        dismissProgress();
    }

    /** Closes the screen with an empty OK result. */
    public void finishWithResult() {
        setResultAndFinish(new Intent());
    }

    /** Layout of the whole screen; the list's unless the screen names its own. */
    protected int getLayoutId() {
        // Uses super rather than getLayoutRes(), which is overridden to call back into this method
        // and would otherwise recurse.
        return super.getLayoutRes();
    }

    @Override
    protected int getLayoutRes() {
        return getLayoutId();
    }
}
