/*
 * Shows the categories of one type, fetched from the server for the group, as a list of checkable
 * rows. It supports single-pick and multi-pick modes. The ids of the categories passed in are kept
 * in selectedIds; the adapter draws each row's tick from that list, and taps in multi mode toggle
 * entries in it. The first category reply fills the list, and the result is sent back as a JSON
 * array of the picked Category objects through setResultAndFinish.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks categories of one type (the "category_id" argument) from the server's list: with
 * "select_type" 0 a tap picks one and returns, with 1 taps tick several and the title button
 * returns them. The result is the picked categories as JSON under "json_string"; the categories
 * passed in ("json_string" argument) start ticked.
 */
@FragmentName("BaseSelectFragment")
public class BaseSelectFragment extends BaseResponseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    protected String categoryType;
    protected String groupNumber;
    protected String groupId;
    protected int selectType;
    protected String title;
    protected CategoryAdapter adapter;
    protected ListView listView;
    /**
     * Tracks ticks by category id rather than by row, so they still match once the server's list
     * arrives and replaces the rows. Ids passed in that are not in the server's list are left out
     * of the returned result.
     */
    private final List<Long> selectedIds = new ArrayList<Long>();

    public static Intent createIntent(Context context, String categoryType, int selectType, String title,
                                      List<CategoryResp.Category> selected) {
        Intent intent = NormalActivity.createFragmentIntent(context, BaseSelectFragment.class);
        intent.putExtra("category_id", categoryType);
        intent.putExtra("select_type", selectType);
        intent.putExtra("title", title);
        // When nothing is passed, the "json_string" extra is left out, and onCreate then starts
        // with nothing ticked.
        if (selected != null) {
            intent.putExtra("json_string", GsonUtil.getGson().toJson(selected));
        }
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryType = args.getString("category_id");
            selectType = args.getInt("select_type");
            title = args.getString("title");
            groupNumber = args.getString("group_number");
            // Bundle.getString with a default returns groupNumber when "group_id" is missing or
            // null, so a caller may give only the group number.
            groupId = args.getString("group_id", groupNumber);
            String json = args.getString("json_string");
            if (json != null) {
                // Only the ids are kept; the rest of each passed category is dropped, and the
                // returned objects come from the server's list.
                CategoryResp.Category[] selected = GsonUtil.getGson().fromJson(json, CategoryResp.Category[].class);
                if (selected != null) {
                    for (CategoryResp.Category c : selected) {
                        selectedIds.add(c.getId());
                    }
                }
            }
        }
    }

    protected int getLayoutRes() {
        return R.layout.base_select;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // Only multi-pick gets the OK button, because single-pick returns on the first tap.
        if (selectType == 1) {
            UIAction.setRightButton(view, R.string.ok, this);
        }
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The long-press listener is attached only when a subclass enables deletion, so the base
        // class never sees long presses.
        if (isDeleteEnabled()) {
            listView.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is set up before the request goes out, so the reply can be delivered. The
        // WeakRefResponseListener means a reply arriving after the fragment is gone does not keep
        // the fragment alive.
        initHandler();
        showProgress(R.string.loading_data, true);
        new CategoryLogic(getAppContext()).requestCategoryListWithGroup(getUserId2(), 0, categoryType, groupId,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only a category reply that arrives while the list is still empty fills the list. Once
        // rows are shown, later replies, including other CategoryResp ones, go to the base
        // handling.
        if (response.getData() instanceof CategoryResp && adapter != null && adapter.getData().isEmpty()) {
            dismissProgress();
            List<CategoryResp.Category> list = ((CategoryResp) response.getData()).getCategorys();
            adapter.setNewData(list);
            // With an empty or null list the adapter stays empty, so a later category reply would
            // still be taken by the branch above.
            if (list == null || list.isEmpty()) {
                showShortToastRes(R.string.no_data);
            }
            return;
        }
        super.handleResponse(response);
    }

    protected boolean isDeleteEnabled() {
        return false;
    }

    /** Called on a long press when isDeleteEnabled; the subclass removes the item. */
    protected void onDeleteItem(Integer index) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is boxed to an Integer. Returning true consumes the long press, so no
        // ordinary click follows it.
        onDeleteItem(position);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category item = adapter.getItem(position);
        if (selectType == 1) {
            // Toggles the tick: remove reports whether the id was present, and the id is added
            // only if it was not, so the list never holds duplicates.
            if (!selectedIds.remove(item.getId())) {
                selectedIds.add(item.getId());
            }
            // Redraws the rows so getView shows the changed tick.
            adapter.notifyDataSetChanged();
        } else {
            // Single-pick returns a one-element list, so callers read the same JSON array form in
            // both modes.
            List<CategoryResp.Category> picked = new ArrayList<CategoryResp.Category>();
            picked.add(item);
            returnResult(picked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            List<CategoryResp.Category> picked = new ArrayList<CategoryResp.Category>();
            // Walks the server's rows in order, so the result follows the list's order and not the
            // order of the taps.
            for (CategoryResp.Category c : adapter.getData()) {
                if (selectedIds.contains(c.getId())) {
                    picked.add(c);
                }
            }
            returnResult(picked);
        } else {
            super.onClick(v);
        }
    }

    protected void returnResult(List<CategoryResp.Category> picked) {
        Intent data = new Intent();
        data.putExtra("json_string", GsonUtil.getGson().toJson(picked));
        // A list with no ticks still returns, as an empty JSON array.
        setResultAndFinish(data);
    }

    /** The list's rows: a category's name, ticked when selected. */
    protected class CategoryAdapter extends BaseAdapter {
        private List<CategoryResp.Category> data = new ArrayList<CategoryResp.Category>();

        public List<CategoryResp.Category> getData() {
            return data;
        }

        public void setNewData(List<CategoryResp.Category> list) {
            // Keeps the given list itself and swaps null for an empty list, so getData never
            // returns null.
            data = list != null ? list : new ArrayList<CategoryResp.Category>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CategoryResp.Category getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.base_select_item, parent, false));
            CategoryResp.Category c = getItem(position);
            row.setText(c.getName());
            // The tick is worked out again each time the row is drawn, which keeps recycled rows
            // from showing an old state.
            row.setChecked(selectedIds.contains(c.getId()));
            return row;
        }
    }
}
