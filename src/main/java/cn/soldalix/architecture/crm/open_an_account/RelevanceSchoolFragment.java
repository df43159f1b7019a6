/*
 * Shows a searchable list of preference-style rows, each with a key, an optional value and an
 * arrow, in a RecyclerView. Submitting a search filters the rows currently in the adapter by key,
 * and clearing the search puts allItems back. Item clicks and text changes have no effect.
 * handleResponse passes every response on to the base class.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BasePreferenceItem;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "RelevanceSchoolFragment")
public class RelevanceSchoolFragment extends TitleBarFragment implements SearchBar.SearchListener, SearchBar.SearchSubmitListener, BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SearchBar searchBar;
    private SimpleAdapter adapter;
    /**
     * List shown again when the search is cleared.
     */
    private List<BasePreferenceItem> allItems;
    /**
     * Result of the last submitted search, rebuilt on each submit.
     */
    private List<BasePreferenceItem> filteredItems;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.relevance_school_fragment;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        searchBar = (SearchBar) view.findViewById(cn.soldalix.ui.R.id.search_bar);
        // This fragment acts as both the search listener and the submit listener.
        searchBar.setOnSearchListener(this);
        searchBar.setUserSearchListener(this);
        adapter = new SimpleAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);


    }


    public class SimpleAdapter extends BaseQuickAdapter {

        public SimpleAdapter() {
            super(R.layout.pref_item_a);
        }

        /**
         * The value view is hidden when the item asks for it and only filled while visible. A null
         * key or value shows as empty text.
         */
        protected void bindItem(BaseRVHolderWrapper holder, BasePreferenceItem item) {
            holder.setText(R.id.key, StringUtils.nullToEmpty(item.getKey()));
            final boolean isValueVisible = item.isValueVisible();
            holder.setVisible(R.id.value, isValueVisible);
            if (isValueVisible) {
                holder.setText(R.id.value, StringUtils.nullToEmpty(item.getValue()));
            }
            holder.setVisible(R.id.arrow, item.isArrowVisible());
        }

        /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BaseRVHolderWrapper(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // The cast assumes every data item is a BasePreferenceItem.
            bindItem((BaseRVHolderWrapper) helper, (BasePreferenceItem) item);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        adapter.setNewData(allItems);
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String search) {

    }

    @Override
    public void onSearchSubmitted(SearchBar searchBar, String search) {
        filteredItems = new ArrayList<>();
        // Filters what the adapter holds now, so a second search narrows the previous result
        // rather than allItems. A row is kept only when its key equals the search text ignoring
        // case, so partial text keeps nothing.
        for (BasePreferenceItem item : (List<BasePreferenceItem>) adapter.getData()) {
            if (StringUtils.isSameIgnoreCase(item.getKey(), search)) {
                filteredItems.add(item);
            }
        }
        adapter.setNewData(filteredItems);
    }
}
