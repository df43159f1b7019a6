/*
 * Base for list pages whose items use a check item layout. Subclasses can add a search bar or a
 * select-all row as adapter headers, and put their own setup in onInitViews, which runs once the
 * activity is created. The select-all row's text view is kept so its hint can be changed later.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ViewUtil;

@FragmentName(value = "BaseSelectFragment")
public class BaseSelectFragment <T> extends SimpleListFragment<T> {
    protected TextView hintText;

    /**
     * Inflates with recyclerView as parent but unattached, so the header gets fitting layout
     * params. The header is added only when the adapter already exists; otherwise the bar is
     * returned but not shown.
     */
    protected SearchBar addSearchBar(SearchBar.SearchListener listener) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, recyclerView, false);
        SearchBar searchBar = (SearchBar) view.findViewById(cn.soldalix.ui.R.id.search_bar);
        searchBar.setOnSearchListener(listener);
        if (adapter != null) {
            adapter.addHeaderView(view);
        }
        return searchBar;
    }

    /**
     * Does nothing until addSelectAllView has stored hintText.
     */
    public void setHintText(int resId) {
        if (ViewUtil.isNotNull(hintText)) {
            hintText.setText(resId);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_with_check;
    }

    protected void onInitViews(){

    }

    /**
     * 添加 "全选" 布局
     *
     * @return 布局对象.
     */
    public ViewGroup addSelectAllView() {
        ViewGroup selectAll = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, recyclerView, false);
        selectAll.findViewById(R.id.group).setOnClickListener(this);
        hintText = (TextView) selectAll.findViewById(cn.soldalix.ui.R.id.text);
        hintText.setText(R.string.select_all);
        if (adapter != null) {
            adapter.addHeaderView(selectAll);
        }
        return selectAll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInitViews();
    }
}
