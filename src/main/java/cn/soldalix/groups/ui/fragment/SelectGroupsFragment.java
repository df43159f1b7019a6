/*
 * Lets the user check several of their groups and classes and returns the checked numbers to the
 * calling activity. onActivityCreated builds the loader before calling initLoader, because
 * onCreateLoader only returns that field. onLoadFinished then fills an adapter that is created
 * lazily. Each tap toggles a number in selectedNumbers, which isChecked reads when rows are
 * redrawn, and the OK button ends the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * Picks several of the user's groups and classes. The OK button returns their numbers as the
 * string list extra "selected_ids"; nothing picked returns nothing.
 */
@FragmentName(value = "SelectGroupsFragment")
public class SelectGroupsFragment extends PlainListFragment implements LoaderManager.LoaderCallbacks,
        SelectableListAdapter.ItemFormatter<GroupListLoader.GroupInfo2> {

    /**
     * Kept in tap order with no duplicates, because each tap either removes a number or adds it.
     */
    private final ArrayList<String> selectedNumbers = new ArrayList<String>();
    private SelectableListAdapter<GroupListLoader.GroupInfo2> adapter;
    private GroupListLoader loader;

    public static Intent newIntent(Context context) {
        return BaseResponseFragment.createActivityIntent(context, SelectGroupsFragment.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_groups;
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_groups_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Groups (type 1) and classes (type 2) of this user.
        loader = new GroupListLoader(getActivity(), getUserId(), new String[]{"1", "2"}, null);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // With nothing checked, the screen goes back without a result instead of returning an
            // empty list.
            if (selectedNumbers.isEmpty()) {
                goBack();
            } else {
                Intent data = new Intent();
                // A copy goes into the intent, so the extra does not share the field.
                data.putStringArrayListExtra("selected_ids", new ArrayList<String>(selectedNumbers));
                setResultAndFinish(data);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows are subtracted so the position indexes the adapter's items. A tap on a
            // header gives a negative position and is ignored.
            position -= ((ListView) parent).getHeaderViewsCount();
            if (position < 0) {
                return;
            }
        }
        // Taps made before the first load finishes find no adapter and do nothing.
        GroupListLoader.GroupInfo2 item = adapter == null ? null : adapter.getItem(position);
        if (item == null || StringUtils.isEmpty(item.getNumber())) {
            return;
        }
        String number = item.getNumber();
        if (!selectedNumbers.remove(number)) {
            selectedNumbers.add(number);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        @SuppressWarnings("unchecked")
        ArrayList<GroupListLoader.GroupInfo2> groups = (ArrayList<GroupListLoader.GroupInfo2>) data;
        // The first load creates the adapter and attaches it. Later loads only swap its items and
        // redraw.
        if (adapter == null) {
            adapter = new SelectableListAdapter<GroupListLoader.GroupInfo2>(getActivity(), R.layout.select_list_item, true);
            adapter.setBinder(this);
            adapter.setCheckable(true);
            adapter.setItems(groups);
            // If the list view is not there yet, the adapter is created but not attached.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        } else {
            adapter.setItems(groups);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public CharSequence formatText(GroupListLoader.GroupInfo2 item) {
        return StringUtils.nullToEmpty(item.getName());
    }

    @Override
    public boolean isChecked(GroupListLoader.GroupInfo2 item) {
        // A null item counts as unchecked.
        return item != null && selectedNumbers.contains(item.getNumber());
    }
}
