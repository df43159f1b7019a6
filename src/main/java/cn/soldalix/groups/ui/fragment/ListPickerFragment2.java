/*
 * Abstract list screen that inflates a layout holding a ListView, fills it through a lazily
 * created KeyValueAdapter whose row text comes from the subclass's getItemLabel, and puts a back
 * button in the title bar. onViewCreated assigns listView and sets the click listener, and the
 * fragment lifecycle then runs onActivityCreated, which gives that list its adapter. Item clicks
 * reach onItemClick, which does nothing here, so a subclass overrides it to react to a choice.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 可以选择的列表
 *
 */
@Deprecated
public abstract class ListPickerFragment2<T> extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected ListView listView;
    protected KeyValueAdapter<T> adapter;

    /**
     * Returning 0 means no title; onViewCreated then leaves the title unset.
     */
    protected int getTitleResId() {
        return 0;
    }
    /**
     * @return ListView对应的layout
     * */
    protected int getLayoutResId() {
        return R.layout.pref_list_view;
    }

    /**
     * @return 列表中每一条数据对应的layout
     * */
    protected int getItemLayoutResId() {
        return R.layout.pref_item;
    }

    /**
     * @return 获取Adapter 对象
     * */
    protected KeyValueAdapter<T> getOrCreateAdapter() {
        // Built once and kept in the field, so later calls return the same adapter and its items
        // instead of a new empty one.
        if (adapter == null) {
            adapter = new KeyValueAdapter<T>(getActivity(), getItemLayoutResId(), false);
            adapter.setProvider(new ItemLabelProvider());
        }
        return adapter;
    }

    /**
     * Routes the adapter's TextProvider callback to the abstract getItemLabel, so each row shows
     * whatever the subclass returns for that item.
     */
    private class ItemLabelProvider implements KeyValueAdapter.TextProvider<T> {
        @Override
        public CharSequence getText(T data) {
            return getItemLabel(data);
        }
    }

    /**
     * 在这里实现每一行的Label
     * @param data 要显示的数据
     */
    protected abstract CharSequence getItemLabel(T data);

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView was assigned in onViewCreated, which runs before this callback, so it is
        // non-null here.
        listView.setAdapter(getOrCreateAdapter());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int titleResId = getTitleResId();
        if (titleResId != 0) {
            UIAction.setFragmentTitleRes(this, titleResId);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // Any layout a subclass returns from getLayoutResId must still contain a ListView with id
        // list, or this cast and the listener setup below fail.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UIAction.setEmptyListViewDefault(listView, getActivity(), null);
    }
}
