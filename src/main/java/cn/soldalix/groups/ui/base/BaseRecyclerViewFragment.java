/*
 * Inflates a layout holding one RecyclerView and finds it once the view exists.
 * createLayoutManager defaults to a vertical LinearLayoutManager. setupLayoutManager applies it
 * and may be called only after onViewCreated.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;

/**
 * A title-bar screen around one RecyclerView (id recycler_view), laid out by
 * {@link #createLayoutManager()}.
 */
public abstract class BaseRecyclerViewFragment extends TitleBarFragment {

    protected RecyclerView recyclerView;

    @Override
    protected int getLayoutRes() {
        return R.layout.list_recyleview;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected void setupLayoutManager() {
        // recyclerView is set in onViewCreated, so calling this earlier throws a
        // NullPointerException. Each call makes a new manager.
        recyclerView.setLayoutManager(createLayoutManager());
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up after super.onViewCreated; stays null if the layout has no view with this id.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }
}
