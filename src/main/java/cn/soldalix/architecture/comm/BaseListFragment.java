package cn.soldalix.architecture.comm;

import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

/**
 * Only sets the row layout. All list behaviour comes from SimpleListFragment.
 */
@FragmentName(value = "WithKVRecycleViewFragment")
public class BaseListFragment<T> extends SimpleListFragment<T> {

    @Override
    protected int getItemLayout() {
        return getItemLayoutRes();
    }

    /** Layout of one row; a key/value row by default. */
    protected int getItemLayoutRes() {
        return getItemLayoutId();
    }

    /** The screen's layout; 0 keeps the plain list. */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        int layout = getLayoutId();
        return layout != 0 ? layout : super.getLayoutRes();
    }

    /** Ends the loading state: the progress goes and the list's paging is told it is done. */
    protected void finishLoading() {
        dismissProgress();
        getAdapter().loadMoreComplete();
    }

    /** Sets up the list: rows laid out by createLayoutManager and bound by the screen's adapter. */
    protected void initListView() {
        getRecyclerView().setLayoutManager(createLayoutManager());
        getRecyclerView().setAdapter(getAdapter());
    }

    /** Asks a screen that pages for the next page when the list is scrolled to its end. */
    protected void initLoadMore() {
        if (this instanceof com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener) {
            getAdapter().setOnLoadMoreListener(
                    (com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener) this, getRecyclerView());
        }
    }

    public static Intent newIntent(android.content.Context context, Class<? extends android.support.v4.app.Fragment> clazz) {
        return createActivityIntent(context, clazz);
    }

    /** Shows the rows kept from the last reply (loadCachedData) before the screen asks again. */
    @Override
    protected void onContentReady() {
        super.onContentReady();
        loadCachedData();
    }

    /** A cached reply: keys[0] is its owner (the user), the rest name it; null when none is kept. */
    protected <D> D getCachedData(Class<D> cls, String... keys) {
        if (keys == null || keys.length == 0) {
            return null;
        }
        String[] names = new String[keys.length - 1];
        System.arraycopy(keys, 1, names, 0, names.length);
        return Utility.loadCacheByKeys(getActivity(), keys[0], cls, names);
    }

    /** Adds the rows above the list; screens with header rows override it. */
    protected void initHeaderViews() {
    }
}
