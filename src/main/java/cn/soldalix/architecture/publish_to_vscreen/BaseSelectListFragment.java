/*
 * Base for pick-from lists built on BaseListFragment3. onViewCreated adds two adapter headers,
 * first the search bar and then the select-all row, and onActivityCreated calls requestData once
 * the activity exists. Subclasses load the rows, listen to the search bar and handle header
 * clicks.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.ui.view.SearchBar;

/**
 * A list to pick items from: a search bar and a "select all" row (getHeaderView, with the views
 * group and checkbox) over rows of select_education_group_item (key, group, checkbox). The
 * screen loads its rows in requestData when it starts.
 */
public abstract class BaseSelectListFragment<T> extends BaseListFragment3<T> implements View.OnClickListener {

    /**
     * Null until onViewCreated, so setOnSearchListener does nothing when called earlier.
     */
    private SearchBar searchBar;
    private ViewGroup headerView;

    @Override
    protected int getItemLayoutId() {
        return R.layout.select_education_group_item;
    }

    /** The "select all" row over the rows. */
    protected ViewGroup getHeaderView() {
        return headerView;
    }

    /** Tells the listener what is typed in the search bar. */
    protected void setOnSearchListener(SearchBar.SearchListener listener) {
        if (searchBar != null) {
            searchBar.setOnSearchListener(listener);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View searchHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_search_bar_h9, recyclerView, false);
        searchBar = (SearchBar) searchHeader.findViewById(R.id.search_bar);
        // Headers are added in this order, which puts the search bar above the select-all row.
        getAdapter().addHeaderView(searchHeader);
        headerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.select_education_group_header, recyclerView, false);
        // Only the row's group view takes clicks. They reach onClick, which is empty here and left
        // to subclasses.
        headerView.findViewById(R.id.group).setOnClickListener(this);
        getAdapter().addHeaderView(headerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData();
    }

    /** Loads the rows; shows the loading dialog until a reply arrives. */
    protected void requestData() {
        // Only shows the dialog. Sending the request and dismissing the dialog are left to
        // overrides.
        showProgressDialog();
    }

    @Override
    public void onClick(View v) {
    }
}
