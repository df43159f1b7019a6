/*
 * Fragment that lists the groups of one category under the parent mParentId, with a search bar to
 * filter them by name. onCreate reads the category from the "category_type" argument. requestData
 * asks for groups of that type. loadCachedData shows a saved reply first. When the
 * get_group_by_type reply arrives, setGroupList stores it and shows it. groupList holds the full
 * loaded set; search writes its matches into a separate list and shows that, and clearing the
 * search shows groupList again.
 */
package cn.soldalix.architecture.comm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@FragmentName(value = "ViewAssociationInfoFragment")
public class CategoryIntentHelper extends BaseViewInfoFragment implements SearchBar.SearchListener {
    private List<GroupInfo> filteredGroupList;
    private List<GroupInfo> groupList;
    private String categoryType;

    /**
     * The adapter is given the same list object that search later filters from, so groupList must
     * stay the full, unfiltered set.
     */
    private void setGroupList(GroupResp response) {
        this.groupList = response.getGroups();
        adapter.setNewData(groupList);
    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case R.id.get_group_by_type:
                setGroupList((GroupResp) response.getData());
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, GroupInfo item) {
        UIAction.loadGroupCover(getActivity(), (ImageView) helper.getView(R.id.icon_wrapper), item.getLogo(), mGroupType);
        helper.setText(R.id.mobile_num, item.getName());
        helper.setText(R.id.remark, item.remark);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.org_arch_item;
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // The cache is looked up by parent id and then category type. When nothing is saved, the
        // list stays empty until the request replies.
        GroupResp response = getCachedResponse(GroupResp.class, new String[]{mParentId, categoryType});
        if (response != null) {
            setGroupList(response);
        }
    }

    @NonNull
    @Override
    protected String getListType() {
        return null;
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        adapter.setNewData(groupList);
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        // Typing before any groups have loaded does nothing, and the adapter keeps what it shows.
        if (!Utility.isEmpty(groupList)) {
            if (filteredGroupList == null) {
                filteredGroupList = new ArrayList<>();
            }
            // The list is reused on every keystroke and emptied first, so matches don't pile up.
            // The match is case-sensitive: with groups "Chess Club" and "Drama", "Ch" keeps only
            // "Chess Club", but "ch" keeps none.
            filteredGroupList.clear();
            for (GroupInfo info : groupList) {
                if (info.getName().contains(text)) {
                    filteredGroupList.add(info);
                }
            }
            adapter.setNewData(filteredGroupList);
        }
    }

    @Override
    public int getLayoutResId() {
        // Only the course category "23" gets the course title; any other value, null included,
        // gets the association title.
        return AppConfig.isCourseType(categoryType) ? R.string.course_title : R.string.association;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryType = getArguments().getString("category_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search bar scrolls with the list as its header. Its view id comes from the
        // cn.soldalix.ui R class, not the app's own.
        View searchBar = addHeader(R.layout.search_bar_with_summary);
        SearchBar bar = (SearchBar) searchBar.findViewById(cn.soldalix.ui.R.id.search_bar);
        bar.setOnSearchListener(this);
    }

    @Override
    protected void requestData() {
        Map<String, String> params = CollectionFactory.newHashMap(3);
        params.put("schoolId", mParentId);
        params.put("type", categoryType);
        // Categories other than course also send isElectiveClass, with the same value as type.
        // Course requests leave it out.
        if (!AppConfig.isCourseType(categoryType)) {
            params.put("isElectiveClass", categoryType);
        }
        groupService.getGroupInfoByType(params, getUserId(), getResponseListener());
    }
}
