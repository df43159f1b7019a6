/*
 * Lets the user pick praxis categories, grouped into sections, and returns the choice as JSON.
 * Categories of type 41 or 43 act as section headers; every other category is an option whose
 * parentId names its section, and selectedIds maps each parentId to the ids picked in that
 * section. On start, a selection saved for this user, group and self flag is restored, and the
 * cached category list is shown. A fresh list is then requested with the cache timestamp, and both
 * the cache and the reply go through applyResponse. Taps edit selectedIds and redraw the adapter,
 * and the right image button saves the selection and finishes.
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
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryGroupResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作业或者练习的 类型选择
 */
@FragmentName(value = "SelectPraxisTypeFragment")
public class SelectPraxisTypeFragment extends PlainListFragment {

    /**
     * Created lazily through getAdapter, so every caller shares one instance.
     */
    private PraxisTypeAdapter adapter;
    /**
     * Section id to chosen option ids. The same map object is handed to the adapter, so each edit
     * here is followed by notifyDataSetChanged to redraw the check boxes.
     */
    private HashMap<String/*category.ParentId*/, ArrayList<String/*category.id*/>> selectedIds;
    /**
     * Section id to the id of its first option with an empty value, in list order. A tap on a
     * valued option removes this id from that section's picks.
     */
    private HashMap<String, String> firstChildIds;
    /**
     * Header categories (type 41 or 43) keyed by their own id. onClick looks up each selectedIds
     * key here to name the returned group, so picks whose section id is not a known header are
     * left out of the result.
     */
    private HashMap<String, CategoryResp.Category> categoriesById;
    /**
     * Last non-empty list applied; getSelectedCategories resolves picked ids against it.
     */
    private List<CategoryResp.Category> categories;
    private String groupNumber;
    /**
     * Read from the my_self argument. When true, the user id also goes into the cache key for the
     * saved selection; otherwise an empty string does.
     */
    private boolean mySelf;

    /**
     * A null or empty list is ignored, so an empty reply keeps whatever the cache already showed.
     * The maps are built before the adapter gets its items, so the first redraw already has the
     * default picks.
     */
    private void applyResponse(CategoryResp response) {
        List<CategoryResp.Category> list = response.getCategorys();
        if (list != null && !list.isEmpty()) {
            categories = list;
            buildSelectionMaps(list);
            PraxisTypeAdapter adapter = getAdapter();
            adapter.setItems(list);
            adapter.setSelectedIds(selectedIds);
            //选中的项目
            adapter.notifyDataSetChanged();
        }
    }

    private PraxisTypeAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PraxisTypeAdapter(getActivity());
        }
        return adapter;
    }


    /**
     * 从网络获取的类型
     */
    private String getCategoryType() {
        // The same value feeds both the cache file name and the request, so the cached and fetched
        // lists match.
        return "41_43";
    }

    @Override
    protected void handleResponse(Response response) {
        // The base class sees every response first. Only request id 1280 is handled here, and only
        // while the fragment is attached, because a late reply has no activity to use.
        super.handleResponse(response);
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 1280: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    // Code 1 is the only accepted success; anything else, including a missing
                    // body, shows the response error.
                    if (resp != null && resp.getCode() == 1) {
                        applyResponse(resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response,0);
                    }
                }
                break;
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Builds the lookup maps from a category list. Options with an empty value fill firstChildIds,
     * and the first one per section wins; headers fill categoriesById, and the first one per id
     * wins. The maps are never cleared, so on the second call (cache, then network) existing keys
     * stay and only new keys are added. Example: header 9 with options 10 (empty value) and 11
     * (value set), both having parentId 9, give firstChildIds {9:10} and categoriesById
     * {9:header}.
     */
    protected void buildSelectionMaps(List<CategoryResp.Category> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (CategoryResp.Category c : list) {
            if (!"41".equals(c.getType()) && !"43".equals(c.getType())) {
                if (StringUtils.isEmpty(c.getValue())) {
                    if (firstChildIds == null) {
                        firstChildIds = new HashMap<String, String>();
                    }
                    String key = c.getParentId();
                    String v = String.valueOf(c.getId());
                    if (!firstChildIds.containsKey(key)) {
                        firstChildIds.put(key, v);
                    }
                }
            } else {
                if (categoriesById == null) {
                    categoriesById = new HashMap<String, CategoryResp.Category>();
                }
                String key = String.valueOf(c.getId());
                if (!StringUtils.isEmpty(key) && !categoriesById.containsKey(key)) {
                    categoriesById.put(key, c);
                }
            }
        }
        // Defaults are built only when nothing was restored or picked, so a saved selection
        // survives. Every empty-value option is then selected in its section, which turns the
        // example above into selectedIds {9:[10]}; options with an empty parentId are skipped.
        if (selectedIds == null || selectedIds.isEmpty()) {
            selectedIds = new HashMap<String, ArrayList<String>>();
            for (CategoryResp.Category c : list) {
                if (!"41".equals(c.getType()) && !"43".equals(c.getType())) {
                    String key = c.getParentId();
                    if (!StringUtils.isEmpty(key)) {
                        if (StringUtils.isEmpty(c.getValue())) {
                            if (!selectedIds.containsKey(key)) {
                                selectedIds.put(key, new ArrayList<String>());
                            }
                            selectedIds.get(key).add(String.valueOf(c.getId()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves picked ids to Category objects in the order of the ids, adding every category that
     * matches an id. Empty ids or no loaded categories yield an empty list.
     */
    private List<CategoryResp.Category> getSelectedCategories(ArrayList<String> selectedIds) {
        List<CategoryResp.Category> sC = new ArrayList<CategoryResp.Category>();
        if (selectedIds == null || selectedIds.isEmpty()) {
            return sC;
        }
        if (categories == null || categories.isEmpty()) {
            return sC;
        }

        for (String s : selectedIds) {
            for (CategoryResp.Category c : categories) {
                if (StringUtils.nullSafeEquals(s, String.valueOf(c.getId()))) {
                    sC.add(c);
                }
            }
        }
        return sC;
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.praxis_query_condition;
    }

    /**
     * Must run before applyResponse. It fills selectedIds from the saved CategoryGroupResp, so
     * buildSelectionMaps finds a non-empty map and skips the defaults. Each saved category is
     * filed under its own parentId.
     */
    protected void restoreSavedSelection() {
        CategoryGroupResp categoryGroupResp = UserSettings.getCachedPraxisCategory(getActivity(),
                getUserId(), groupNumber, mySelf ? getUserId() : "");
        if (categoryGroupResp != null) {
            List<CategoryGroupResp.CategoryGroup> categoryGroups = categoryGroupResp.getInfos();
            if (categoryGroups != null && !categoryGroups.isEmpty()) {
                if (selectedIds == null) {
                    selectedIds = new HashMap<String, ArrayList<String>>();
                }
                for (CategoryGroupResp.CategoryGroup categoryGroup : categoryGroups) {
                    List<CategoryResp.Category> categories = categoryGroup.getCategories();
                    if (categories != null && !categories.isEmpty()) {
                        for (CategoryResp.Category category : categories) {
                            String parentId = category.getParentId();
                            String id = String.valueOf(category.getId());

                            if (!selectedIds.containsKey(parentId)) {
                                selectedIds.put(parentId, new ArrayList<String>());
                            }
                            ArrayList<String> ids = selectedIds.get(parentId);
                            ids.add(id);

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // Cache file key built from the user id and the category type only.
        String category = CategoryLogic.buildCategoryFileName(userId,
                null, null, getCategoryType(), null, null, null, null);
        restoreSavedSelection();
        CategoryResp response = Utility.loadCacheJson(getActivity(), getUserId(), category,
                CategoryResp.class);
        // Stays 0 when there is no usable cache or the cache carries no timestamp; the request is
        // sent with this value.
        long cacheTs = 0l;
        if (null != response && response.getCode() == 1) {
            if (response.getTs() != null) {
                // 获取缓存时间
                cacheTs = response.getTs();
            }
            applyResponse(response);
        }
        // The loading indicator shows even after a cache hit, because a fresh list is always
        // requested.
        showLoading();
        new CategoryLogic(getActivity().getApplicationContext()).requestCategoryList(userId, cacheTs,
                getCategoryType(), new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Skips positions that fall on list header views; a parent that is not a ListView is not
        // offset-checked.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount() >= 0)) {
            CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
            String parentId = item.getParentId();
            // Items with no parentId cannot be picked.
            if (StringUtils.isEmpty(parentId)) {
                return;
            }
            // An empty-value option is exclusive and replaces all picks in its section. Example:
            // section 9 holds [11, 12]; tapping option 10 leaves [10].
            if ((StringUtils.isEmpty(item.getValue()))) {
                if (selectedIds == null) {
                    selectedIds = new HashMap<String, ArrayList<String>>();
                }
                if (!selectedIds.containsKey(parentId)) {
                    selectedIds.put(parentId, new ArrayList<String>());
                }
                ArrayList<String> cIds = selectedIds.get(parentId);
                cIds.clear();
                cIds.add(String.valueOf(item.getId()));
                PraxisTypeAdapter adapter = getAdapter();
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();
                return;
            }
            // A valued option toggles, but first the section's first empty-value option is
            // dropped, so it cannot stay picked beside valued options. Example: [10], tap 11 gives
            // [11], tap 12 gives [11, 12], tap 11 again gives [12]. Toggling the last one off
            // leaves an empty list, and no box in that section is checked. With no empty-value
            // option in the section, an empty string is used instead.
            String childId = null;
            if (firstChildIds != null && firstChildIds.containsKey(parentId)) {
                childId = firstChildIds.get(parentId);
            } else {
                childId = "";
            }
            if (selectedIds == null) {
                selectedIds = new HashMap<String, ArrayList<String>>();
            }
            if (!selectedIds.containsKey(parentId)) {
                selectedIds.put(parentId, new ArrayList<String>());
            }
            ArrayList<String> cIds = selectedIds.get(parentId);
            if (cIds.contains(childId)) {
                cIds.remove(childId);
            }
            String cId = String.valueOf(item.getId());
            if (cIds.contains(cId)) {
                cIds.remove(cId);
            } else {
                cIds.add(cId);
            }
            PraxisTypeAdapter adapter = getAdapter();
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks on the right image button route to onClick.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // Attached here because listView exists only once the view is built; the adapter stays
        // empty until data arrives.
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Both arguments form part of the saved-selection key used by restoreSavedSelection and
        // onClick.
        groupNumber = bundle.getString("group_number");
        mySelf = bundle.getBoolean("my_self", false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // With no picks at all, the tap does nothing and the screen stays open.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                CategoryGroupResp groupResp = new CategoryGroupResp();
                List<CategoryGroupResp.CategoryGroup> infos = new ArrayList<CategoryGroupResp.CategoryGroup>();
                groupResp.setInfos(infos);
                for (Map.Entry<String, ArrayList<String>> entry : selectedIds.entrySet()) {
                    String parentId = entry.getKey();
                    // Only keys that are known header ids become groups. Each group carries the
                    // header's id, name and type together with its picked categories.
                    if (categoriesById != null && categoriesById.containsKey(parentId)) {
                        CategoryResp.Category category = categoriesById.get(parentId);
                        if (category != null) {
                            CategoryGroupResp.CategoryGroup group = new CategoryGroupResp.CategoryGroup();
                            group.setId(category.getId());
                            group.setName(category.getName());
                            group.setType(category.getType());
                            group.setCategories(getSelectedCategories(entry.getValue()));
                            infos.add(group);
                        }

                    }
                }
                // Saved under the same key restoreSavedSelection reads, so the choice is restored on the
                // next visit.
                UserSettings.setCachedPraxisCategory(getActivity(), getUserId(), groupNumber, mySelf ? getUserId() : "", groupResp);
                Intent i = new Intent();
                // The caller reads the selection as JSON from the text extra.
                i.putExtra("text", groupResp.toJsonString());
                setResultAndFinish(i);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Sectioned adapter: headers use list_section_item, and options use select_list_item with a
     * check box driven by selectedIds.
     */
    public class PraxisTypeAdapter extends SectionedListAdapter {
        private LayoutInflater inflater;
        private HashMap<String, ArrayList<String>> selectedIds;

        public PraxisTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        public void setSelectedIds(HashMap<String, ArrayList<String>> selectedIds) {
            this.selectedIds = selectedIds;
        }

        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category item = (CategoryResp.Category) getItem(position);
            String type = item.getType();
            // View type 0 is a header row and 1 an option row; createItemView switches on this
            // value.
            if ("41".equals(type) || "43".equals(type)) {
                return 0;
            }
            return 1;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0: {
                    SectionHeaderHolder holder;
                    // A recycled view keeps its holder in the tag, so the tag's cast depends on
                    // the view type matching.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHeaderHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }
                    CategoryResp.Category item = (CategoryResp.Category) getItem(position);
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
                }
                case 1: {
                    GroupCheckHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.select_list_item, parent, false);
                        holder = new GroupCheckHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (GroupCheckHolder) convertView.getTag();
                    }
                    bindCategoryItem(holder, position);
                    break;
                }
                default:
                    break;
            }

            return convertView;
        }

        /**
         * A box is checked only if its section has a pick list containing this item's id. A
         * missing map, missing key or empty list unchecks it, which also resets a recycled view.
         */
        private void bindCategoryItem(GroupCheckHolder holder, int position) {
            CategoryResp.Category item = (CategoryResp.Category) getItem(position);
            holder.textView.setText(StringUtils.nullToEmpty(item.getName()));
            if (selectedIds != null && !selectedIds.isEmpty()) {
                String itemParentId = item.getParentId();
                if (!selectedIds.containsKey(itemParentId)) {
                    holder.checkBox.setChecked(false);
                } else {
                    ArrayList<String> ids = selectedIds.get(itemParentId);
                    if (ids == null || ids.isEmpty()) {
                        holder.checkBox.setChecked(false);
                    } else {
                        boolean selected = ids.contains(String.valueOf(item.getId()));
                        holder.checkBox.setChecked(selected);
                    }
                }
            } else {
                holder.checkBox.setChecked(false);
            }
        }
    }
}
