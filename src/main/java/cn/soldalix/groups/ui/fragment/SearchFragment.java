/*
 * Base for contact lists with a fuzzy search bar: subclasses give the full list and a filter, and
 * the bar's callbacks swap the adapter between the two. onViewCreated puts the bar under the title
 * bar and moves the list and the empty view below it.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;

import java.util.List;

/**
 * 模糊搜索框
 *
 * @param <T> 泛型类型
 */
@FragmentName("SearchFragment")
public abstract class SearchFragment<T> extends BaseContactListFragment<T> implements SearchBar.SearchListener {

    public abstract List<T> getSourceList();

    protected abstract List<T> filterList(SearchBar searchBar, String keyword);

    @Override
    public void onSearchCleared(SearchBar bar) {
        // Restores the full list when the bar is cleared; a null or empty source list leaves
        // whatever filtered rows are showing.
        final List<T> list = getSourceList();
        if (list != null && !list.isEmpty()) {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar bar, String text) {
        // The filter result goes to the adapter as returned, so an empty result empties the list.
        final List<T> filterList = filterList(bar, text);
        if (null != adapter) {
            adapter.setList(filterList);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a RelativeLayout with id window gets the bar; without it, the view stays as the
        // parent built it.
        RelativeLayout contentView = (RelativeLayout) getView().findViewById(R.id.window);
        if (contentView != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.search_bar, null, true);
            // 搜索控件
            SearchBar searchBar = (SearchBar) headerLayout.findViewById(R.id.search_bar);
            // The bar's root gets custom_id so the list and the empty view can be placed BELOW it.
            headerLayout.setId(R.id.custom_id);
            searchBar.setOnSearchListener(this);
            contentView.addView(headerLayout);

            RelativeLayout.LayoutParams barLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_bar_height));
            barLp.addRule(RelativeLayout.BELOW, R.id.title_bar);
            headerLayout.setLayoutParams(barLp);
            // The casts assume the list and the empty view sit directly in a RelativeLayout.
            RelativeLayout.LayoutParams listLp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            listLp.addRule(RelativeLayout.BELOW, R.id.custom_id);
            listView.setLayoutParams(listLp);

            View emptyView = getView().findViewById(R.id.empty_view);
            if (emptyView != null) {
                RelativeLayout.LayoutParams emptyLp = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
                emptyLp.addRule(RelativeLayout.BELOW, R.id.custom_id);
                emptyView.setLayoutParams(emptyLp);
            }

        }

    }
}
