package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 列表项按钮选择 fragment 基类
 */
@Deprecated
public abstract class BaseItemListFragment<T> extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Assigned in onViewCreated and read in onActivityCreated, so it is non-null only once the
     * view exists.
     */
    protected ListView listView;
    protected KeyValueAdapter2<T> adapter;

    /**
     * 返回列表项的标题
     *
     * @param item 列表项的数据项
     */
    protected abstract String getItemTitle(T item);

    /**
     * 返回列表项的副标题
     *
     * @param item 列表项的数据项
     */
    protected abstract String getItemSubtitle(T item);

    /**
     * 返回列表项目布局的资源id
     */
    protected int getItemLayoutId() {
        // Default row layout handed to KeyValueAdapter2; override to use another row layout.
        return R.layout.pref_item_a;
    }

    /**
     * Zero means no title is set; any non-zero value is used as a string resource id.
     */
    protected int getTitleResId() {
        return 0;
    }

    /**
     * 返回该fragment视图的布局id
     */
    protected int getFragmentLayoutResId() {
        // The layout is inflated for the whole fragment and must contain a ListView with id list.
        return R.layout.pref_list_view;
    }

    /**
     * 返回列表是否允许选择多项
     */
    protected boolean isMultipleChoice() {
        // Read only when the adapter is first created, so changing the answer later has no effect
        // on an existing adapter.
        return false;
    }

    /**
     * 返回或者创建适配器
     * @return 返回当前列表的适配器
     */
    protected KeyValueAdapter2<T> getOrCreateAdapter() {
        // Lazily built once and reused, so the same adapter survives repeated onActivityCreated
        // calls.
        if (adapter == null) {
            adapter = new KeyValueAdapter2<>(getActivity(),
                    getItemLayoutId(), isMultipleChoice());
            // The provider maps the subtitle to the key and the title to the value, the reverse of
            // what the names suggest.
            adapter.setProvider(new ItemLabelProvider());
        }
        return adapter;
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(android.os.Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has assigned listView; calling it earlier would dereference a
        // null list.
        listView.setAdapter(getOrCreateAdapter());
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayoutResId(), container, false);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // A zero result skips setTitle, leaving whatever title the layout already shows.
        int title = getTitleResId();
        if (title != 0) {
            UIAction.setFragmentTitleRes(this, title);
        }

        // The layout from getFragmentLayoutResId must contain R.id.list or the next line throws.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // Subclasses return false to keep the list undecorated.
        if (isListDecorated()) {
            UIAction.setEmptyListViewDefault(listView, getActivity(), null);
        }
    }

    protected boolean isListDecorated() {
        return true;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                // Back arrow in the title bar behaves like the system back key.
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Inner, non-static class so it can call the host fragment's abstract title and subtitle
     * methods.
     */
    public class ItemLabelProvider implements KeyValueAdapter2.KeyValueProvider<T> {

        /**
         * 用户返回指定数据项的key字符串
         *
         * @param object 数据项
         * @return 文本字符串
         */
        @Override
        public CharSequence getKey(T object) {
            // The key column shows the subtitle text.
            return getItemSubtitle(object);
        }

        /**
         * 用户返回指定数据项的value字符串
         *
         * @param object 数据项
         * @return 文本字符串
         */
        @Override
        public CharSequence getValue(T object) {
            // The value column shows the title text.
            return getItemTitle(object);
        }
    }
}
