/*
 * Lists a course group's column categories and opens a message search scoped to the tapped one. On
 * activity creation it first shows any cached category reply whose code is 1, then requests a
 * fresh catalog. The reply with request id 2828 replaces the rows, or an error is reported.
 * Tapping a row that has an id builds SearchArguments from the autowired group fields and the
 * category, and launches SearchMessage with them.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.adapter.CourseAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.ui.fragment.BaseSearchFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

/**
 * 查看所有栏目
 */

@FragmentName("ViewColumnFragment")
public class ViewColumnFragment extends BaseListFragment3<CategoryResp.Category> {

    @SimpleAutowire("group_number")
    String groupNumber;
    @SimpleAutowire("group_type")
    String groupType;
    @SimpleAutowire("group_name")
    String groupName;
    /**
     * Read from the intent and used only when a row is clicked. onActivityCreated uses a local of
     * the same name that holds the user id.
     */
    @SimpleAutowire("group_id")
    String groupId;
    /**
     * 跳转到查看所有栏目。
     *
     * @param context 上下文。
     * @param groupNumber 组的内部组
     * @param groupName 组名称
     */
    public static Intent createIntent(Context context, String groupNumber,String groupName,String groupType,String groupId) {
        Intent intent = IntentFactory.create(context, ViewColumnFragment.class);
        // group_number is written directly here and again through IntentExtras with the other
        // values.
        intent.putExtra("group_number",groupNumber);
        IntentExtras.put(intent, ViewColumnFragment.class,groupName,groupNumber,groupId,groupType);
        return intent;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new CourseAdapter(getItemLayoutId());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shadows the field, so the cache file name and the catalog request are keyed by the user
        // id rather than the group id from the intent.
        String groupId=getUserId();
        String url = CourseManager.buildCourseFileName(groupId, "course_category", groupNumber, null);
        // The cached copy fills the list before the network reply arrives; a missing cache or a
        // code other than 1 shows nothing.
        CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), getUserId(), url, CategoryResp.class);
        showProgress();
        if (categoryResp != null && categoryResp.getCode() == 1) {

            showCategories(categoryResp);
        }

        CourseManager courseCategoryLoader = new CourseManager(getAppContext());
        // The reply comes back to handleResponse as request id 2828.
        courseCategoryLoader.getCourseGroupCatalog("1",groupId, groupNumber, "course_category", true, true, true, new WeakRefResponseListener(this));

    }

    @Override
    protected void handleResponse(Response response) {

        // Any other request id is left to the base class.
        if (response.getRequestInfo().getRequestId() != 2828) {
            super.handleResponse(response);
        } else {
            CategoryResp categoryResp = (CategoryResp) response.getData();
            if (categoryResp != null && categoryResp.getCode() == 1) {
                showCategories(categoryResp);
            } else {
                // A null body or a code other than 1 reports the error and keeps the rows already
                // shown, cached or earlier.
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        }
    }

    private void showCategories(CategoryResp categories) {
        mAdapter.setNewData(categories.getCategories());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.course_group_add_column);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        if (category == null) {
            return;
        }
        Long id = category.getId();
        // Rows without an id are ignored, because the id is passed to the search as text.
        if (id == null) {
            return;
        }

        Intent intent = SearchMessage.createIntent(getActivity());
        BaseSearchFragment.SearchArguments searchArguments = new BaseSearchFragment.SearchArguments(groupId,groupNumber,groupType,
                groupName,category.getName(),String.valueOf(id));
        searchArguments.setSearchType(5);
        // The message type depends on the group type: "5" maps to "1011" and "23" to "1199". Any
        // other type leaves it unset.
        if ("5".equals(groupType)) {
            searchArguments.setMessageType("1011");
        } else if ("23".equals(groupType)){
            searchArguments.setMessageType("1199");
        }

        // The search screen receives the serialized arguments, the category as JSON and the group
        // type as its origin.
        intent.putExtra("options", searchArguments.serialize());
        intent.putExtra("chapter_info_text", category.toJson());
        intent.putExtra("from_where",groupType);
        startActivity(intent);
    }
}
