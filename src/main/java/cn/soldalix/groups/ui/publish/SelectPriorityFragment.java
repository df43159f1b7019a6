/*
 * Shows a list of categories and returns the one the user taps to the caller as a result. onCreate
 * reads the title, group number and group name from the arguments, and onViewCreated builds the
 * list. onActivityCreated first shows any category list cached on disk, then requests a fresh list
 * for the same type code and group. A successful, non-empty reply replaces the rows on screen, and
 * a tap finishes the screen with that row's id and name.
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
import cn.soldalix.groups.ui.category.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 选择优先级
 */
@FragmentName("SelectPriorityFragment")
public class SelectPriorityFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private View emptyView;
    private ListView listView;
    private String title;
    private String groupNumber;
    private String messageType;
    private String groupName;
    private CategoryAdapter adapter;
    private CategoryLogic service;


    /**
     * Title comes from the arguments, and when none was given it falls back to the priority string
     * resource, so the title bar always has text. The adapter starts empty and is filled later by
     * showCategories.
     */
    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleResId());
        }
        UIAction.setFragmentTitle(this, title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        emptyView = view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new CategoryAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Called only from loadCachedCategories, after the cached rows are already on screen. The
     * version passed is whatever that method read from the cache, or 0. The reply comes back
     * through handleResponse.
     */
    private void requestCategories(String userId, long version, String groupNumber) {
        initHandler();
        CategoryLogic service = getService();
        String typeCode = getTypeCode();
        service.requestCategoryListByGroup(userId, version, typeCode, groupNumber, true,
                new WeakRefResponseListener(this));
    }

    /**
     * The empty view shows only while the adapter has no rows and the incoming list is null or
     * empty. For example, on a first load with no cache file, getCount() is 0 and categories is
     * null, so the list is hidden. In every other case the list is shown and the adapter takes the
     * new items.
     */
    private void showCategories(ArrayList<CategoryResp.Category> categories) {
        if (adapter.getCount() == 0 && (categories == null || categories.isEmpty())) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(categories);
            adapter.notifyDataSetChanged();
        }
    }

    private int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * 从缓存中获取数据
     */
    private void loadCachedCategories() {
        ArrayList<CategoryResp.Category> list = null;
        String userId = getUserId2();
        // With no group number the file name is built with a null group, so the group-less list
        // and each group's list are cached under different names.
        String s = StringUtils.isEmpty(groupNumber) ? CategoryLogic.buildCategoryFileName(userId, null, null, getTypeCode(), null, null, null, null) :
                CategoryLogic.buildCategoryFileName(userId, groupNumber, null, getTypeCode(), null, null, null, null);
        CategoryResp body = Utility.loadCacheJson(getActivity(), userId, s, CategoryResp.class);
        // Version stays 0 unless the cache held a non-empty list with a non-null version. For
        // example, a cached body with an empty list and version 5 still requests with 0.
        long version = 0;
        if (body != null) {
            list = body.getCategories();
            if (list != null && !list.isEmpty() && body.getVersion() != null) {
                version = body.getVersion();
            }
        }
        // Called even when list is null, so the empty view appears at once when there is no usable
        // cache, while the request is still in flight.
        showCategories(list);
        // 再从服务器拉取最新数据
        requestCategories(userId, version, groupNumber);
    }

    private int getTitleResId() {
        return R.string.research_priority;
    }

    private String getTypeCode() {
        return "164";
    }

    /**
     * Created lazily and given the application context rather than the activity.
     */
    private CategoryLogic getService() {
        if (service == null) {
            service = new CategoryLogic(getActivity().getApplicationContext());
        }
        return service;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached. getString and the views must not be
        // touched then, so the reply is dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Handles only request id 1280. A code other than 1, or a null or empty list, leaves
            // the cached rows on screen. Other ids go to the base class.
            case 1280: {
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    ArrayList<CategoryResp.Category> list = r.getCategories();
                    if (list != null && !list.isEmpty()) {
                        showCategories(list);
                    }
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Android calls this after onViewCreated, so initViews has already created the adapter and
        // views that the cached load writes to.
        loadCachedCategories();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here. Without them every field stays null, and the title falls
        // back in initViews.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            messageType = bundle.getString("message_type");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category result = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (result != null) {
            // category_id is put both as a string and as a long, but only when the id is non-null.
            // category_name is always put, even when it is null.
            Intent intent = new Intent();
            Long longID = result.getId();
            String sid = result.getName();
            if (longID != null) {
                intent.putExtra("category_id", String.valueOf(longID));
                intent.putExtra("category_id_long", longID);
            }
            intent.putExtra("category_name", sid);
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

}
