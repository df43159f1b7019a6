/*
 * Shows a checkable list of client stages for one group, and saves the tapped stage as "m_stage"
 * metadata. In onActivityCreated, categories of type "16" are loaded from the cache and shown.
 * They are then requested from the server with the cached timestamp, and a non-empty 1280 response
 * replaces the list. The current stage is checked when its id or name matches the arguments. A tap
 * sends updateMetaDatas, and a successful 3843 response finishes with a null result.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.ui.fragment.ListPickerFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("CRMSelectClientStageFragment")
public class SelectClientStageFragment extends ListPickerFragment<CategoryResp.Category> {

    private String groupNumber;
    /**
     * Compared as a string against each category id in StageItemHelper.isChecked.
     */
    private String selectedCategoryId;
    /**
     * Used as a fallback match by name when the id does not match.
     */
    private String selectedCategoryName;


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3843:
                GroupClientsResp clientsResp = (GroupClientsResp) response.getData();
                if (clientsResp == null || clientsResp.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Success finishes with a null Intent, so the caller gets no data back.
                setResultAndFinish((Intent) null);
                break;
            case 1280:
                CategoryResp resp = (CategoryResp) response.getData();
                // If the list request fails, an error is shown and the cached items stay visible.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<CategoryResp.Category> l = resp.getCategorys();
                // An empty or null server list does not clear items already shown from the cache.
                if (l != null && !l.isEmpty()) {
                    showItems(l, true);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.crm_client_info_stage);
    }

    @Override
    protected SelectableListAdapter createAdapter() {
        // Builds on the base adapter, making rows checkable and giving them a divider drawable.
        SelectableListAdapter a = super.createAdapter();
        a.setCheckable(true);
        a.setDividerRes(R.drawable.bg_check_list_item_divider);
        return a;
    }

    @Override
    protected SelectableListAdapter.ItemFormatter getItemFormatter() {
        return new StageItemHelper();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String type = "16";
        // The cache file name uses the same user, group and type "16" as the request below.
        String key = CategoryLogic.buildCategoryFileName(userId, groupNumber, null, type, null,null,null,null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), userId, key, CategoryResp.class);
        List<CategoryResp.Category> items = null;
        // ts stays 0 when there is no cache or the cached ts is null, and it is passed to the
        // request as is.
        long ts = 0l;
        if (resp != null) {
            ts = resp.getTs() != null ? resp.getTs() : 0l;
            items = resp.getCategorys();
        }

        if (items != null && !items.isEmpty()) {
            showItems(items, false);
        }

        initHandler();
        new CategoryLogic(getActivity().getApplicationContext()).requestCategoryListByGroup(userId, ts, type, groupNumber, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            // Without arguments or a group number there is no group to load, so the fragment
            // closes itself.
            closeSelf();
            return;
        }

        groupNumber = bundle.getString("group_number");
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
        }
        selectedCategoryId = bundle.getString("selected_category_id");
        selectedCategoryName = bundle.getString("selected_category_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taps are routed to this fragment's onItemClick.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = parent.getItemAtPosition(position);
        if (data == null) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) data;
        Long stageId = category.getId();
        // Categories without an id are ignored, and nothing is sent for them.
        if (stageId == null) {
            return;
        }

        MetaData metaData = new MetaData();
        metaData.setMetaType("m_stage");
        metaData.setExtension(groupNumber);
        // The stage id goes into the userId field and the stage name into the object.
        metaData.setUserId(stageId);
        metaData.setObj(category.getName());

        ArrayList<MetaData> metaDataList = new ArrayList<MetaData>(1);
        metaDataList.add(metaData);
        initHandler();
        showProgress(R.string.submitting_data, false);
        new CRMManager(getActivity().getApplicationContext()).updateMetaDatas(metaDataList, groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    private class StageItemHelper implements SelectableListAdapter.ItemFormatter<CategoryResp.Category> {

        @Override
        public CharSequence formatText(CategoryResp.Category item) {
            return item.getName();
        }

        @Override
        public boolean isChecked(CategoryResp.Category item) {
            // A null item is never checked. For example, selectedCategoryId "5" matches an item
            // with id 5L through String.valueOf; otherwise an equal name also checks it.
            return item != null && ((selectedCategoryId != null && item.getId() != null && selectedCategoryId.equals(String.valueOf(item.getId()))) ||
            (selectedCategoryName != null && selectedCategoryName.equals(item.getName())));
        }
    }
}
