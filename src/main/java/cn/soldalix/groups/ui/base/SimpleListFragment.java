/*
 * Base for plain list screens built on a BaseQuickAdapter. The adapter is made once by
 * createAdapter with the row layout from getItemLayout. onViewCreated attaches it with a vertical
 * LinearLayoutManager and registers the fragment for clicks. For a SimpleAdapter it also registers
 * row binding, which runs bindItem, then convert, then convertItem. Subclasses can turn on paging
 * and a search row: the search keeps a snapshot of the full rows, shows only rows whose text
 * contains the typed text, and restores the snapshot when the text is cleared.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.adapter.SimpleAdapterWrapper;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 一般列表基类.
 *
 *
 * 自定义布局:
 * 1.getItemLayout(): 返回item布局.
 *
 * 需绑定数据:
 * 2.bindItem(BaseRVHolderWrapper baseRVHolderWrapper, T item): 绑定item.
 *
 * 3.点击事件：onItemChildClick(BaseQuickAdapter adapter, View view, int position)
 * getAdapter().getData().get(position).
 *
 * 开启上拉刷新：1.getAdapter().setOnLoadMoreListener(this, recyclerView);
 * 2.onLoadMoreRequested().
 *
 * **/

public abstract class SimpleListFragment<T> extends BaseRecyclerViewFragment implements SimpleAdapter.ItemBindListener<T>,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {
    /**
     * Made on the first getAdapter call, which also sets mAdapter and listAdapter to the same
     * object; all three are null before that.
     */
    protected BaseQuickAdapter<T, BaseViewHolder> adapter;
    /** The same adapter as {@link #adapter}. */
    protected BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    protected BaseQuickAdapter<T, BaseViewHolder> listAdapter;

    /** The row layout; by default {@link #getItemLayoutId()}. */
    protected int getItemLayout() {
        return getItemLayoutId();
    }

    /** A key/value row by default. */
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    /** Replies of the screen's requests; by default handed to onRequestResult. */
    @Override
    protected void handleResponse(cn.soldalix.groups.logic.transport.http.base.Response response) {
        onRequestResult(response);
    }

    /**
     * The default is the base class's handling, so an override that skips super replaces it.
     */
    protected void onRequestResult(cn.soldalix.groups.logic.transport.http.base.Response response) {
        super.handleResponse(response);
    }

    protected BaseQuickAdapter createAdapter() {
        // Starts with null data, so the list has no rows until setData is called.
        SimpleAdapterWrapper simpleAdapterWrapper = new SimpleAdapterWrapper(getItemLayout(), null);
        return simpleAdapterWrapper;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper baseRVHolderWrapper, T item) {
        convert(baseRVHolderWrapper, item);
    }

    /** Binds a row ({@link #bindItem} calls it); by default hands it to convertItem. */
    public void convert(BaseRVHolderWrapper holder, T item) {
        convertItem(holder, item);
    }

    public void convertItem(BaseRVHolderWrapper holder, T item) {
    }

    public void setData3(List<T> data) {
        // Dropping the pre-search snapshot makes the new list the full list. If the snapshot were
        // kept, clearing a search would bring back the old rows merged with the new ones.
        unfilteredData = null;
        getAdapter().setNewData(data);
    }

    /**
     * An alias of setData3, as is setData.
     */
    public void setListData(List<T> data) {
        setData3(data);
    }

    public void setData(List<T> data) {
        setData3(data);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        return llm;
    }

    public View addHeader(@LayoutRes int resId) {
        // Before the view exists nothing is added and null is returned, so callers must check the
        // result.
        if (getRecyclerView() == null) {
            return null;
        }
        // Inflated against the list for its layout params but not attached; the adapter owns it as
        // a header row.
        View header = LayoutInflater.from(getActivity()).inflate(resId, getRecyclerView(), false);
        getAdapter().addHeaderView(header);
        return header;
    }

    public View addFooter(@LayoutRes int resId) {
        if (getRecyclerView() == null) {
            return null;
        }
        View footer = LayoutInflater.from(getActivity()).inflate(resId, getRecyclerView(), false);
        getAdapter().addFooterView(footer);
        return footer;
    }

    public BaseQuickAdapter getAdapter(){
        if (adapter == null){
            adapter = createAdapter();
            mAdapter = adapter;
            listAdapter = adapter;
        }
        return adapter;
    }

    public void showEmptyView() {
        if (adapter != null) {
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }
    // === 以下控制触摸行为. ===

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    // === 控制行为结束. ===

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());

        if (adapter != null) {
            // The bindItem chain is wired only when the adapter is a SimpleAdapter.
            if (adapter instanceof SimpleAdapter) {
                ((SimpleAdapter)adapter).setListener(this);
            }
            adapter.setOnItemClickListener(this);
            adapter.setOnItemChildClickListener(this);
            // Paging needs both the flag and a subclass that implements RequestLoadMoreListener;
            // without both, the list never asks for more.
            if (isPagingEnabled() && this instanceof BaseQuickAdapter.RequestLoadMoreListener) {
                adapter.setOnLoadMoreListener((BaseQuickAdapter.RequestLoadMoreListener) this, recyclerView);
            }
            // The search bar is added after the adapter is set, as one more header row.
            if (isSearchEnabled()) {
                addSearchBar();
            }
        }
    }

    /** Whether the list pages up at its end, asking onLoadMoreRequested of a screen that takes it; off by default. */
    protected boolean isPagingEnabled() {
        return false;
    }

    /** The rows as they were before a search narrowed them; null while no search is typed. */
    private List<T> unfilteredData;

    /** The search row currently added to the adapter, if any. */
    private View searchHeader;

    /** Keeps rows appended to the shown list while a search is typed. */
    @SuppressWarnings("unchecked")
    private void mergeShownRows() {
        // Appends any shown row not yet in the snapshot, such as one loaded while a filter is
        // active. contains compares by equals, so rows already present are not added twice. It is
        // called only while a snapshot exists.
        for (T item : adapter.getData()) {
            if (!unfilteredData.contains(item)) {
                unfilteredData.add(item);
            }
        }
    }

    /** Whether a search row over the list narrows the rows to those matching the typed text; off by default. */
    protected boolean isSearchEnabled() {
        return false;
    }

    /** The text of a row the search matches against. */
    protected String getSearchText(T item) {
        // Falls back to toString. A null item gives the text "null", so a search for "nu" matches
        // it.
        return String.valueOf(item);
    }

    @SuppressWarnings("unchecked")
    private void addSearchBar() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_search_bar_h9, recyclerView, false);
        SearchBar searchBar = (SearchBar) header.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(new SearchBar.SearchListener() {
            @Override
            public void onSearchTextChanged(SearchBar bar, String text) {
                // Blank or spaces-only text counts as a cleared search.
                if (text == null || text.trim().length() == 0) {
                    onSearchCleared(bar);
                    return;
                }
                // The first non-blank text takes the snapshot from the shown rows. Later changes
                // merge new rows into it and filter from it, so deleting a character widens the
                // result again.
                if (unfilteredData == null) {
                    unfilteredData = new ArrayList<T>(adapter.getData());
                } else {
                    mergeShownRows();
                }
                // Matching is a case-insensitive substring test on trimmed text. With rows
                // "Apple", "Banana" and "Grape", typing " AP " leaves Apple and Grape.
                String key = text.trim().toLowerCase();
                List<T> matched = new ArrayList<T>();
                for (T item : unfilteredData) {
                    String itemText = getSearchText(item);
                    // A row whose search text is null never matches.
                    if (itemText != null && itemText.toLowerCase().contains(key)) {
                        matched.add(item);
                    }
                }
                adapter.setNewData(matched);
            }

            @Override
            public void onSearchCleared(SearchBar bar) {
                if (unfilteredData != null) {
                    // The merge runs first so rows loaded during the search survive the restore.
                    // The snapshot is then dropped so the next search copies the rows afresh.
                    mergeShownRows();
                    adapter.setNewData(unfilteredData);
                    unfilteredData = null;
                }
            }
        });
        // The adapter outlives the view, so without this a second onViewCreated would leave two
        // search rows.
        if (searchHeader != null) {
            getAdapter().removeHeaderView(searchHeader);
        }
        searchHeader = header;
        getAdapter().addHeaderView(header);
    }

    protected void hideEmptyView() {
        // Needs an empty view set earlier, for example by showEmptyView, and that view must
        // contain the id empty_view.
        View emptyView = adapter.getEmptyView().findViewById(R.id.empty_view);
        ViewUtil.hide(emptyView);
    }
}
