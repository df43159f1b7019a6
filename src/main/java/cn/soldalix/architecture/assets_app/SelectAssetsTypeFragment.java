/*
 * Lists asset categories as parent sections, each followed by its children. It returns the tapped
 * non-section row's JSON under "text" and finishes. loadCategories runs a filtered query when type
 * is set and loads all types otherwise. The 1334 response flattens parents, marked type "1", and
 * children, marked "0", into allCategories. allCategories then serves as the source for the search
 * bar's name filter and for restoring the list when the search is cleared.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseSelectFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择 资产类别
 */
@FragmentName("SelectAssetsTypeFragment")
public class SelectAssetsTypeFragment extends BaseSelectFragment<Category> implements SearchBar.SearchListener{
    /**
     * When non-empty, restricts the query to that asset type; empty loads every type.
     */
    @SimpleAutowire("action_type")
    String type; //类型(1、固定资产；2、低值易耗品）

    /**
     * Flattened list from the last load; null until the first 1334 response, and the base of every
     * search.
     */
    private List<Category> allCategories;

    public static Intent newIntent(Context context, String type) {
        Intent intent = IntentFactory.create(context, SelectAssetsTypeFragment.class);
        IntentExtras.put(intent, SelectAssetsTypeFragment.class, type);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.assets_type);
        SearchBar searchBar = (SearchBar) addHeader(R.layout.search_bar_with_summary).findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        // The empty view is forced visible until the response fills the adapter.
        showEmptyView();
        adapter.getEmptyView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideSoftInput();
        loadCategories();
    }

    /**
     * Both branches answer through getRequestCallback; the filtered branch sends groupId and
     * asseType as query values.
     */
    protected void loadCategories() {
        if (StringUtils.isNotEmpty(type)) {
            Map<String, String> queryInfo = new HashMap<>();
            queryInfo.put("groupId", ClientInfo.getGroupId());
            queryInfo.put("asseType", type);
            CategoryLogic request = new CategoryLogic(getAppContext());
            request.queryAssetTypes(getUserId(), queryInfo, getRequestCallback());
        } else {
            CategoryLogic request = new CategoryLogic(getAppContext());
            request.loadAssetTypes(getUserId(), ClientInfo.getGroupId(), getRequestCallback());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        Category item = (Category) adapter.getItem(position);
        // Rows with item type 1 are not returned; tapping any other row returns its toJson under
        // "text" and ends the screen.
        if (item.getItemType() == 1) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", item.toJson());
        setResultAndFinish(intent);
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1334:
                dismissProgress();
                CategoryResp resp = (CategoryResp) response.getData();
                List<Category> assetManageTypes = resp.assetManageTypes;
                // Rebuilt on every response, so a reload replaces earlier results; a null or empty
                // reply still yields an empty, non-null list.
                allCategories = new ArrayList<>();
                if (Utility.isNotEmpty(assetManageTypes)) {
                    for (Category item : assetManageTypes) {
                        // 把父级节点作为section显示, 然后把子节点追加到父节点下
                        item.setType(String.valueOf(1));//添加类型  父节点显示
                        allCategories.add(item);
                        List<Category> childs = item.getChilds();
                        if (Utility.isNotEmpty(childs)) {
                            for (Category child : childs) {
                                child.setType(String.valueOf(0));
                            }
                        }
                        // A parent with no children adds nothing.
                        if (childs != null) {
                            // For example, parent P with children c1 and c2 contributes [P, c1,
                            // c2].
                            allCategories.addAll(childs);
                        }
                    }
                }
                adapter.setNewData(allCategories);
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, Category item) {
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));//资产类型 名
    }

    @Override
    public void bindSectionHeader(BaseRVHolderWrapper holder, Category item) {
        holder.setText(R.id.section_title, StringUtils.nullToEmpty(item.getName()));//section 显示父节点

    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item;
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        // Filters parents and children alike by a case-sensitive substring of the name, so "Lap"
        // matches "Laptop" but not "laptop". A matching parent does not bring its children, and
        // empty text matches every named item.
        List<Category> allCategories = this.allCategories;
        if (Utility.isEmpty(allCategories)) {
            return;
        }
        List<Category> list = new ArrayList<>();
        for (Category resource : allCategories) {
            if (resource.getName() != null && resource.getName().contains(text)) {
                list.add(resource);
            }
        }
        // When nothing matches, the list keeps its previous content rather than going empty.
        if (!Utility.isNotEmpty(list)) {
            return;
        }
        this.adapter.setNewData(list);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Restores the full list only if a load has filled it.
        if (Utility.isNotEmpty(allCategories)) {
            adapter.setNewData(allCategories);
        }
    }
}
