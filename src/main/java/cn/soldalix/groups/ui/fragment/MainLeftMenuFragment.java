/*
 * Builds the menu in onViewCreated (header views, list adapter, optional extra rows), then in
 * onActivityCreated registers observers and starts the group loader. Each load result replaces the
 * adapter's contents, and the first non-empty result also selects a default group; defaultSelected
 * ensures later reloads never override the user's choice. Selecting a group, by tap or by default,
 * acts only when the host activity is Main. The empty protected hooks let subclasses add rows,
 * receivers and observers.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * The main screen's left menu: the user's header (avatar and name) over the user's groups from
 * GroupListLoader; a tapped group is shown by Main.selectGroup, and once the list has loaded the
 * default group (findDefaultItem) is selected when shouldSelectDefaultGroup says so.
 */
@FragmentName("MainLeftMenuFragment")
public class MainLeftMenuFragment extends ActionFragment
        implements LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener {

    /** Id of the group list loader. */
    protected static final int LOADER_GROUPS = 1;

    /**
     * Exposed through getLogoView; this class assigns it but never fills it.
     */
    private ImageView logoView;
    private TextView userNameView;
    private ArrayAdapter<GroupListLoader.GroupInfo2> adapter;
    /**
     * Becomes true once a default group has been selected and stays true for this instance, so
     * later reloads only refresh the list.
     */
    private boolean defaultSelected;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_left_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoView = (ImageView) view.findViewById(R.id.logo);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        // Clicks on the header go to this fragment's onClick.
        view.findViewById(R.id.user_info_layout).setOnClickListener(this);
        ListView list = (ListView) view.findViewById(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Header rows go in before setAdapter, because on older Android versions ListView rejects
        // addHeaderView after an adapter is set.
        addPrivateMsgHeader(inflater);
        // Row text is set from the group's name, with null shown as empty, in place of
        // ArrayAdapter's default toString of the item.
        adapter = new ArrayAdapter<GroupListLoader.GroupInfo2>(getActivity(), R.layout.main_left_menu_item, R.id.text) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.text)).setText(StringUtils.nullToEmpty(getItem(position).getName()));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        addFooterItems(inflater);
        // Only the name is filled here, from UserInfo; the avatar view is left untouched.
        refreshUserHeader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerUnreadObserver();
        registerGroupReceivers();
        // After a configuration change, initLoader reuses the existing loader with this id and
        // delivers its last result again instead of starting a new load.
        getLoaderManager().initLoader(LOADER_GROUPS, null, this);
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public TextView getUserNameView() {
        return userNameView;
    }

    /** Watches the unread counts of the groups; nothing to watch in this menu. */
    protected void registerUnreadObserver() {
    }

    /** Listens for group changes; the loader already reloads on them here. */
    protected void registerGroupReceivers() {
    }

    /** Adds a private-message row above the groups; this menu has none. */
    protected void addPrivateMsgHeader(LayoutInflater inflater) {
    }

    /** Adds rows under the groups; this menu has none. */
    protected void addFooterItems(LayoutInflater inflater) {
    }

    protected String getUserDisplayName() {
        return UserInfo.getInstance().getName();
    }

    /** Shows the user's name in the header. */
    protected void refreshUserHeader() {
        if (userNameView != null) {
            userNameView.setText(StringUtils.nullToEmpty(getUserDisplayName()));
        }
    }

    protected boolean shouldSelectDefaultGroup() {
        return true;
    }

    /** The group shown first: the first of the list, or none when it is empty. */
    protected GroupListLoader.GroupInfo2 findDefaultItem(ArrayList<GroupListLoader.GroupInfo2> infoList) {
        // onLoadFinished passes only non-empty lists, but an empty list still gives null safely.
        return infoList.isEmpty() ? null : infoList.get(0);
    }

    protected void selectGroup(GroupListLoader.GroupInfo2 group) {
        // Does nothing when the group is null or the host activity is not Main.
        if (group != null && getActivity() instanceof Main) {
            ((Main) getActivity()).selectGroup(group, group.getNumber(), group.getName(), null, group.getType(),
                    null, true);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_GROUPS) {
            // Loads the groups of the current user; the two null arguments are passed to the
            // loader as is.
            return new GroupListLoader(getActivity(), getUserId2(), null, null);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Results from other loaders, or of another type, are ignored, so the cast below only ever
        // sees an ArrayList; its element type stays unchecked.
        if (loader.getId() != LOADER_GROUPS || !(data instanceof ArrayList)) {
            return;
        }
        ArrayList<GroupListLoader.GroupInfo2> groups = (ArrayList<GroupListLoader.GroupInfo2>) data;
        // The whole list is replaced on every result; by default, ArrayAdapter notifies the list
        // after both clear and addAll.
        adapter.clear();
        adapter.addAll(groups);
        // An empty first result does not use up the default selection, so the next non-empty
        // result still picks one.
        if (!defaultSelected && shouldSelectDefaultGroup() && !groups.isEmpty()) {
            defaultSelected = true;
            selectGroup(findDefaultItem(groups));
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // Guards against a reset that arrives when the adapter was never built.
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the parent rather than the adapter, so header or footer positions
        // resolve to their own items and fail the type check.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof GroupListLoader.GroupInfo2) {
            selectGroup((GroupListLoader.GroupInfo2) item);
        }
    }
}
