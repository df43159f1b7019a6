package cn.soldalix.oem.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.home.HomeItems;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the main screen's home tabs: a title bar over a list of the user's groups (read by the
 * project's GroupListLoader, limited to {@link #getGroupTypes()}), with headers added by the tab
 * ({@link #addHeader(int)}); a tap on a group opens it ({@link #onGroupClick}).
 */
public abstract class OemBaseFragment extends BaseFragment2 implements
        LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener {

    protected ListView listView;
    /** The group last opened from the list. */
    protected GroupListLoader.GroupInfo2 currentGroup;
    private GroupAdapter adapter;
    private ArrayList<HomeItems.ChangeInfo> changeInfos;

    @Override
    protected int getLayoutId() {
        return R.layout.oem_home_list;
    }

    /** The layout of a group row (icon and name). */
    protected int getItemLayoutId() {
        return R.layout.home_page_item;
    }

    /** The group types the tab lists; null lists every group. */
    protected String[] getGroupTypes() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // a tab of the main screen has no back button
        view.findViewById(R.id.title_left_img_btn).setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        initHomeData();
    }

    /** Starts (or restarts) loading the groups. */
    protected void initHomeData() {
        getLoaderManager().initLoader(0, null, this);
    }

    /** Inflates the layout as a header of the list and returns it. */
    protected View addHeader(int layoutId) {
        View header = LayoutInflater.from(getActivity()).inflate(layoutId, listView, false);
        listView.addHeaderView(header, null, false);
        return header;
    }

    /** The cached reply stored under the keys for the user, or null. */
    protected <T> T loadCache(Class<T> clazz, String[] keys) {
        return Utility.loadCacheByKeys(getAppContext(), getUserId(), clazz, keys);
    }

    /** The home items the tab was last told about ({@link #onItemsChanged}). */
    public List<HomeItems.ChangeInfo> getChangeInfos() {
        return changeInfos;
    }

    protected void onItemsChanged(ArrayList<HomeItems.ChangeInfo> refreshNeedItems) {
        changeInfos = refreshNeedItems;
    }

    /** Opens the group's messages. */
    protected void onGroupClick(GroupListLoader.GroupInfo2 group) {
        startActivity(NormalActivity.buildGroupMessageListIntent(getActivity(), group.getGroupId(),
                group.getNumber(), group.getType(), group.getName()).putExtra("parent_id", group.getParentId()));
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new GroupListLoader(getAppContext(), getUserId(), getGroupTypes(), null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Object> loader, Object data) {
        adapter.setItems((List<GroupListLoader.GroupInfo2>) data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        adapter.setItems(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof GroupListLoader.GroupInfo2) {
            currentGroup = (GroupListLoader.GroupInfo2) item;
            onGroupClick(currentGroup);
        }
    }

    private class GroupAdapter extends GenericListAdapter<GroupListLoader.GroupInfo2> {

        GroupAdapter() {
            super(getActivity());
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : getInflater().inflate(getItemLayoutId(), parent, false);
            GroupListLoader.GroupInfo2 group = getItem(position);
            TextView name = (TextView) view.findViewById(R.id.name);
            if (name != null) {
                name.setText(StringUtils.nullToEmpty(group.getName()));
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            if (icon != null) {
                ImageLoader.loadAvatar(getActivity(), group.getLogo(), icon);
            }
            return view;
        }
    }
}
