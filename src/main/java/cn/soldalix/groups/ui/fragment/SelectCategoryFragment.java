/*
 * Shows a category list and returns the user's choice as JSON under "json_string". The static
 * builders put the category id, title, select type, an optional group number and any preselected
 * categories into an Intent, and onCreate reads the same keys from the arguments. On start, a
 * cached list is shown and a fresh one is requested, and both reach the adapter through
 * updateCategories. In single mode (select_type 0) one tap stores the category and finishes. In
 * multi mode (1) taps toggle entries, and the right title button confirms the choice.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 选择分类
 */

@FragmentName("SelectCategoryFragment")
public class SelectCategoryFragment extends TitleBarFragment
        implements AdapterView.OnItemClickListener {
    /**
     * Holds the user's current choice, not the displayed list. It is seeded from the json_string
     * argument, changed by onItemClick and returned as the result.
     */
    public List<CategoryResp.Category> categories;
    /**
     * type: 1表示多选 0表示单选
     */
    protected int selectType = 0;
    protected ListView listView;
    protected CategoryAdapter adapter;
    protected String jsonString;
    protected String categoryId;
    protected String title;
    protected String groupNumber;
    /**
     * updateCategories sets this to the whole list last shown, so onClick uses it to check that
     * some categories were loaded.
     */
    protected ArrayList<CategoryResp.Category> selectedCategories;

    /**
     * Preselected categories are serialized only when the list is non-empty. Otherwise json_string
     * is absent and onCreate starts with an empty choice.
     */
    public static Intent createCategorySelectIntent(Context context, String categoryId, int type, String title, List<CategoryResp.Category> targetCategories) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectCategoryFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("select_type", type);
        if (Utility.isNotEmpty(targetCategories)) {
            intent.putExtra("json_string", GsonUtil.getGson().toJson(targetCategories));
        }
        return intent;
    }

    /**
     * Same as createCategorySelectIntent, but it also stores group_number, which requestCategories
     * sends as groupId.
     */
    public static Intent createCategorySelectIntentWithGroup(Context context, String categoryId, String groupNumber, int type, String title, List<CategoryResp.Category> targetCategories) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectCategoryFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("select_type", type);
        intent.putExtra("group_number", groupNumber);
        if (Utility.isNotEmpty(targetCategories)) {
            intent.putExtra("json_string", GsonUtil.getGson().toJson(targetCategories));
        }
        return intent;
    }

    /**
     * Empty hook, called with the row position taken from a delete button's tag. Subclasses that
     * show the delete button decide what removal does.
     */
    protected void onDeleteItem(Integer tag){}

    // 返回位置
    public int indexOfCategory(CategoryResp.Category category) {
        // Returns the index of the first chosen category with an equal id, or -1 when there is no
        // match or the choice is empty. Example: for chosen ids [3, 7], a category with id 7 gives
        // 1. Chosen entries need non-null ids, because getId().equals is called on them.
        if (Utility.isNotEmpty(categories)) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId().equals(category.getId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pref_list_view;
    }

    public void loadLocalCategories() {
        // load from local cache
        String key = CategoryLogic.buildCategoryFileName(getUserId2(), null, null, categoryId, null, null, null, null);
        // The cache is keyed by user id and a file name built from categoryId alone. If nothing is
        // cached, the list stays empty until the network reply arrives.
        CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), getUserId2(), key, CategoryResp.class);
        if (categoryResp != null) {
            updateCategories(categoryResp.getCategorys());
        }
    }

    public boolean isCategorySelected(CategoryResp.Category category) {
        return indexOfCategory(category) > -1;
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);

        // Replies that arrive after the fragment is detached must not touch the adapter.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case R.id.get_category_request_new_id:
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null) {
                    // Only code 1 updates the list. Null data or any other code leaves the cached
                    // list shown, and no error message appears.
                    if (1 == data.getCode()) {
                        updateCategories(data.getCategorys());
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected String toJsonString(List<CategoryResp.Category> list) {
        return GsonUtil.getGson().toJson(list);
    }

    public List<CategoryResp.Category> getSelectedCategories() {
        return selectedCategories;
    }

    public int getSelectType() {
        return selectType;
    }

    /**
     * 更新分类列表，并显示在界面上
     *
     * @param categoryList 分类列表
     */
    public void updateCategories(ArrayList<CategoryResp.Category> categoryList) {
        // The adapter must already exist, so this must not run before onViewCreated.
        selectedCategories = categoryList;
        adapter.setItems(categoryList);
    }

    public void requestCategories() {
        HashMap<String, String> format = new HashMap<>();
        // Blank values are left out of the query map rather than sent empty.
        if (StringUtils.isNotBlank(groupNumber)) {
            format.put("groupId", groupNumber);
        }
        if (StringUtils.isNotBlank(categoryId)) {
            format.put("type", categoryId);
        }
        new CategoryLogic(getActivity())
                .requestNewCategoryListByMap(format, getUserId2(), 0L, categoryId, true, new WeakRefResponseListener(this));

    }

    /**
     * Returning true makes the confirm button also require a non-empty choice; a subclass that
     * returns false allows confirming with nothing chosen.
     */
    public boolean isSelectionRequired() {
        return true;
    }

    protected boolean showDeleteButton() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache is read first and the request sent second, so stored categories are visible
        // while the fresh list loads; the reply then replaces them.
        loadLocalCategories();
        initHandler();
        requestCategories();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right image button exists only in multi mode (see onViewCreated).
        if (R.id.title_right_img_btn == id) {
            // Two checks must pass: a list must have been loaded and, when selection is required,
            // at least one category must be chosen. Either failure shows the same toast.
            if (Utility.isEmpty(getSelectedCategories())) {
                showLongToastRes(R.string.select_category_is_not_null);
            } else {
                if (isSelectionRequired()) {
                    if (Utility.isEmpty(categories)) {
                        showLongToastRes(R.string.select_category_is_not_null);
                        return;
                    }
                }

                Intent intent = new Intent();
                // The whole choice is returned as one JSON array.
                intent.putExtra("json_string", toJsonString(categories));
                setResultAndFinish(intent);
            }
        } else if (R.id.del == id) {
            // The tag is the row position set in createItemView.
            onDeleteItem((Integer) v.getTag());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must not be null; the keys read here are the ones the builders above
        // write.
        jsonString = bundle.getString("json_string");
        categoryId = bundle.getString("category_id");
        title = bundle.getString("title");
        selectType = bundle.getInt("select_type", 0);
        groupNumber = bundle.getString("group_number");
        if (StringUtils.isNotBlank(jsonString)) {
            categories = Utility.parseJsonList(jsonString, CategoryResp.Category.class);
        }
        // A missing title falls back to the generic select-category string.
        if (StringUtils.isEmpty(title)) {
            title = getString(R.string.select_category);
        }

        // Without a preselection the choice starts empty; in single mode the list is sized for its
        // one entry.
        if (null == categories) {
            if (getSelectType() == 0) {
                categories = new ArrayList<>(1);
            } else {
                categories = new ArrayList<>();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an adapter index, because this list adds no header
        // views.
        CategoryResp.Category category = adapter.getItem(position);
        if (getSelectType() == 0) {
            // Single mode keeps the choice in slot 0: the first tap adds it and later taps replace
            // it. Example: with a choice of [A], tapping B gives [B].
            if (categories.size() == 0) {
                categories.add(0, category);
            } else {
                categories.set(0, category);
            }
        } else {
            // Multi mode toggles by id: an already chosen category is removed, otherwise it is
            // appended. Example: with [A, B], tapping A gives [B].
            int pos = indexOfCategory(category);
            if (pos > -1) {
                categories.remove(pos);
            } else {
                categories.add(category);
            }
        }

        // Single mode returns at once; multi mode only redraws, so the check marks follow the
        // choice.
        if (selectType == 0) {
            Intent intent = new Intent();
            intent.putExtra("json_string", toJsonString(categories));
            setResultAndFinish(intent);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, title);
        // Only multi mode gets a confirm button.
        if (1 == selectType) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
        listView = (ListView) findContentView(R.id.list);
        // The adapter is created here, and only after this can updateCategories run from
        // onActivityCreated.
        adapter = new CategoryAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }



    public class CategoryAdapter extends GenericListAdapter<CategoryResp.Category> {
        public CategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // The view holder is built once for each inflated row and reused when the ListView
            // recycles convertView.
            CategoryViewHolder holder = null;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.select_list_del_item, parent, false);

                holder = new CategoryViewHolder();
                holder.checkBox = (ButtonDrawableCenterCheckbox) convertView.findViewById(R.id.checkbox);
                // Check boxes are hidden in single mode, where a tap finishes the screen instead
                // of toggling.
                holder.checkBox.setVisibility(selectType == 0 ? View.GONE : View.VISIBLE);
                holder.nameText = (TextView) convertView.findViewById(R.id.text);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.del);
                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(SelectCategoryFragment.this);
                // Delete buttons follow showDeleteButton, which returns false here.
                holder.deleteButton.setVisibility(showDeleteButton() ? View.VISIBLE : View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            CategoryResp.Category category = getItem(position);
            // The check state is recomputed from the current choice each time a row is bound, so a
            // recycled row never keeps an old mark.
            holder.checkBox.setChecked(isCategorySelected(category));
            holder.nameText.setText(category.getName());
            return convertView;
        }
    }

    /**
     * Keeps a row's views so each bind avoids calling findViewById again.
     */
    public class CategoryViewHolder {
        public ButtonDrawableCenterCheckbox checkBox;
        public TextView nameText;
        public ImageView deleteButton;
    }
}
