/*
 * Offers a checkable list of categories for one fixed type code and returns the ticked ones as a
 * JSON array when the right title button is pressed. loadCategories first shows a cached copy,
 * then requests a fresh list carrying the cache's timestamp. Both paths go through showCategories,
 * which maps the incoming selected_ids_in strings to category objects and remembers the first
 * category that has a value. onItemClick keeps selectedIds and selectedCategories in step and
 * treats that value category as exclusive: picking it clears every other choice, and picking any
 * other entry drops it.
 */
package cn.soldalix.groups.ui.publish;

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
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.category.adapter.CheckListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "SelectDeviceFragment")
public class MessageTypeSelectFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Copied from the arguments in onCreate; title falls back to a string resource in setupViews.
     */
    private String title;
    private String groupNumber;
    private String groupName;
    private String messageType;
    /**
     * Parallel selections. selectedIds holds the ids as strings and drives the adapter's check
     * marks; selectedCategories holds the matching objects that are returned. They are changed
     * together so their contents agree.
     */
    private List<String> selectedIds;
    private List<CategoryResp.Category> selectedCategories;

    private ListView listView;
    private View emptyView;
    private CheckListAdapter adapter;
    /**
     * The first category in the last shown list whose value is non-empty. Selecting it excludes
     * every other entry.
     */
    private CategoryResp.Category valueCategory;
	
	private CategoryLogic service;
	
    private void setupViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleResId());
        }
        UIAction.setFragmentTitle(this, title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        emptyView = view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new CheckListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * The empty view appears only when the adapter holds no rows and no categories arrived.
     */
    private void showCategories(ArrayList<CategoryResp.Category> categories) {
        if (adapter.getCount() == 0 && (categories == null || categories.isEmpty())) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Rebuilds the selected objects from the ids on every show, so after a fresh response
            // selectedCategories points at the new objects. Ids are compared as text: "12" matches
            // a category whose getId() is 12. Ids with no match are left out of selectedCategories
            // but stay in selectedIds.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                selectedCategories = new ArrayList<>();
                for (String id : selectedIds) {
                    for (CategoryResp.Category c : categories) {
                        if (StringUtils.nullSafeEquals(id, String.valueOf(c.getId()))) {
                            selectedCategories.add(c);
                            break;
                        }
                    }
                }
            }
            // Only the first category with a value is kept. valueCategory is not reset when no
            // category has one, so an earlier match survives.
            for (CategoryResp.Category category : categories) {
                if (!StringUtils.isEmpty(category.getValue())) {
                    valueCategory = category;
                    break;
                }
            }
            adapter.setSelectedIds(selectedIds);
            adapter.setItems(categories);
            adapter.notifyDataSetChanged();
        }
    }

    private int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * The cache file name includes the group number only when one was given, so the per-group list
     * and the list without a group use different files.
     */
    private void loadCategories() {
        ArrayList<CategoryResp.Category> categories = null;

        long ts = 0;
        String fileName;
        final String userId = getUserId2();
        if (StringUtils.isEmpty(groupNumber)) {
            fileName = CategoryLogic.buildCategoryFileName(userId, null, null,
                    getTypeCode(), null, null, null, null);
        } else {
            fileName = CategoryLogic.buildCategoryFileName(userId, groupNumber,
                    null, getTypeCode(), null, null, null, null);
        }

        CategoryResp response = Utility.loadCacheJson(getActivity(), userId, fileName, CategoryResp.class);

        if (response != null) {
            categories = response.getCategorys();
            // ts stays 0 unless the cache holds a non-empty list with a timestamp, so a missing or
            // empty cache sends 0.
            if (categories != null && !categories.isEmpty() && response.getTs() != null) {
                ts = response.getTs();
            }
        }

        // The cached list is shown before the network request so the screen fills right away; a
        // successful response later replaces it.
        showCategories(categories);

        requestCategories(userId, ts, groupNumber);
    }

    private void requestCategories(String userId, long ts, String groupNumber) {
        initHandler();
        getService().requestCategoryListByGroup(userId, ts, getTypeCode(), groupNumber, true, new WeakRefResponseListener(this));

    }

    private int getTitleResId() {
        return R.string.research_device;
    }

    /**
     * The same type code goes into both the cache file name and the request, which keeps the two
     * in step.
     */
    private String getTypeCode() {
        return "163";
    }
    
    private CategoryLogic getService() {
        if (service == null) {
            service = new CategoryLogic(getActivity().getApplicationContext());
        }
        return service;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Only request id 1280 is handled here. A failed code or an empty list leaves the cached
        // view in place, and other ids go to the base class.
        int what = response.getRequestInfo().getRequestId();
        switch (what) {
            case 1280: {
                CategoryResp rp = (CategoryResp) response.getData();
                if (rp != null && rp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categories = rp.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        showCategories(categories);
                    }
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            Intent data = new Intent();
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                data.putExtra("text", GsonUtil.getGson().toJson(selectedCategories));
            } else {
                data.putExtra("text", "");
            }
            setResultAndFinish(data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            messageType = bundle.getString("message_type");
            selectedIds = bundle.getStringArrayList("selected_ids_in");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without an id are ignored.
        if (category != null && category.getId() != null) {

            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            if (selectedCategories == null) {
                selectedCategories = new ArrayList<>();
            }
            // Example: with selectedIds ["5"], where 5 is valueCategory, tapping category 7
            // removes "5" and adds "7". Tapping 5 while ["7","8"] are set clears both and adds
            // "5". Because the clear runs before the toggle, tapping the value category again
            // keeps it selected.
            if (!StringUtils.isEmpty(category.getValue())) {
                selectedIds.clear();
                selectedCategories.clear();
            } else if (valueCategory != null) {
                String valueId = String.valueOf(valueCategory.getId());
                if (selectedIds.contains(valueId)) {
                    selectedIds.remove(valueId);
                    selectedCategories.remove(valueCategory);
                }
            }
            // For ordinary rows this is a toggle: an id already present is removed together with
            // its object, otherwise both are added. Removing the object uses List.remove, so it
            // relies on Category's equals.
            String categoryId = String.valueOf(category.getId());
            if (!selectedIds.contains(categoryId)) {
                selectedIds.add(categoryId);
                selectedCategories.add(category);

            } else {
                selectedIds.remove(categoryId);
                selectedCategories.remove(category);

            }


            // Only the check marks change; the rows themselves are not reloaded.
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }
}
