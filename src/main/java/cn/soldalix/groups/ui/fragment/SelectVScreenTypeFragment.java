/*
 * Shows a pickable list of categories of type "26", first from a per-user cached JSON response and
 * then from a fresh network request whose result replaces it. onCreate reads group details and an
 * optional title from the arguments; these label the screen and are passed on when a row opens the
 * typed-message screen. Picking a category whose value is "1" to "4" starts that screen with
 * request code 1. When it comes back with RESULT_OK and data, this fragment returns that data as
 * its own result and finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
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
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 选择V屏类型
 */
@FragmentName("SelectVScreenTypeFragment")
public class SelectVScreenTypeFragment extends ListPickerFragment2<CategoryResp.Category> {
    /**
     * Optional title from the arguments; when it is null, onViewCreated falls back to the
     * select_vscreen_type_title string.
     */
    String title;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout that getLayoutResId reports, and it must contain R.id.list, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected CharSequence getItemLabel(CategoryResp.Category category) {
        return category.getName();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, when getActivity and the list are
        // gone, so they are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Request id 1280 is the category list handled here; any other id goes to the
            // superclass.
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                // Code 1 means success; a null body or any other code shows the error instead of
                // touching the list.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);

                } else {
                    ArrayList<CategoryResp.Category> categoryList = resp.getCategorys();
                    // A null or empty list leaves the current rows, such as the cached ones, on
                    // screen instead of clearing them.
                    if (categoryList != null && !categoryList.isEmpty()) {
                        showCategories(categoryList);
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
     * 显示分类列表
     *
     * @param categoryList 分类列表
     */
    protected void showCategories(ArrayList<CategoryResp.Category> categoryList) {
        // The cached list and the network list both go through this one adapter, so the second
        // call replaces the first call's items.
        KeyValueAdapter<CategoryResp.Category> adapter = getOrCreateAdapter();
        adapter.setItems(categoryList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        long parentCategoryId = 0L;
        // The cache name is built from the user id and type "26", so each user reads their own
        // cached category list.
        String cacheType = CategoryLogic.buildCategoryFileName(userId, null, null, "26", null, null, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), userId, cacheType, CategoryResp.class);
        if (resp != null) {
            ArrayList<CategoryResp.Category> list = resp.getCategorys();
            if (list != null && !list.isEmpty()) {
                showCategories(list);
            }
            // The cached response's ts becomes the second argument of requestCategoryList; with no
            // cache or a null ts, 0 is sent.
            if (resp.getTs() != null) {
                parentCategoryId = resp.getTs();
            }
        }
        initHandler();
        // The application context backs the request; its response is handled in handleResponse,
        // where a non-empty result replaces the cached rows.
        new CategoryLogic(getActivity().getApplicationContext()).requestCategoryList(userId, parentCategoryId,
                "26", new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only a successful return with data for request code 1 finishes this fragment; a
        // cancelled result or another code goes to the superclass.
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {
            switch (requestCode) {
                case 1: {
                    // The Intent from the message screen is passed back unchanged as this
                    // fragment's result.
                    setResultAndFinish(data);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, so the title falls back and an empty subtitle
        // is shown.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
            messageType = bundle.getString("message_type");
            title = bundle.getString("title");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift positions: with one header view, position 0 gives p = -1 and the click
        // is ignored.
        int headerCount;
        if (parent instanceof ListView) {
            headerCount = ((ListView) parent).getHeaderViewsCount();
        } else {
            headerCount = 0;
        }
        int p = position - headerCount;
        if (p < 0) {
            return;
        }
        // The full position is used here, because getItemAtPosition on a ListView already counts
        // the header views.
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
            return;
        }
        // A category without an id is ignored, since the id is passed to openTypedMessage.
        Long cid = category.getId();
        if (cid == null) {
            return;
        }
        String value = category.getValue();
        // Only values "1" through "4" open the message screen; any other value makes the tap do
        // nothing.
        if (!"1".equals(value) && !"2".equals(value) && !"3".equals(value) && !"4".equals(value)) {
            return;
        }

        Intent msgIntent = NormalActivity.openTypedMessage(getActivity(), value, groupId, groupNumber, groupName, groupType, messageType,
                cid, category.getName());
        // Request code 1 matches the only case handled in onActivityResult.
        startActivityForResult(msgIntent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.defaultIfNull(title, getString(R.string.select_vscreen_type_title)));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // Item clicks on the list are routed to this fragment's onItemClick.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }
}
