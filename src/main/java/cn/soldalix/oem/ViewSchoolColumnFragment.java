/*
 * Lists the second-level columns of a school group and opens a message search for a tapped column.
 * On activity creation it shows a cached column reply whose code is 1 and uses that reply's first
 * id as the starting point of a fresh request. A reply with id 1285 and code 1 then replaces the
 * rows; any other reply to that request is ignored. Each time columns are shown, the empty view's
 * hint text is chosen by whether the current user manages the group.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.adapter.ColumnAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ChatContentStore;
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
 * 查看学校所有第二层栏目
 *
 */
@FragmentName("ViewSchoolColumnFragment")
public class ViewSchoolColumnFragment extends BaseListFragment3<CategoryResp.Category> {
    @SimpleAutowire("group_number")
    String groupNumber;
    @SimpleAutowire("group_type")
    String groupType;
    @SimpleAutowire("group_name")
    String groupName;
    @SimpleAutowire("group_id")
    String groupId;

    /**
     * Created on first need and reused if onActivityCreated runs again.
     */
    private CategoryLogic loader;

    /**
     * 跳转到查看所有栏目。
     *
     * @param context 上下文。
     * @param groupNumber 组的内部组
     */
    public static Intent createIntent(Context context, String groupNumber,String groupName, String groupType,String groupId) {
        Intent intent = IntentFactory.create(context, ViewSchoolColumnFragment.class);
        // group_number is also written directly, besides the IntentExtras values.
        intent.putExtra("group_number",groupNumber);
        IntentExtras.put(intent, ViewSchoolColumnFragment.class,groupName,groupNumber,groupId,groupType);
        return intent;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new ColumnAdapter(getItemLayoutId());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.college_course_item;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache file is keyed by user id and group number only; the other parts are null.
        String url = CategoryLogic.buildCategoryFileName(getUserId(), groupNumber, null, null, null, null, null, null);
        CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), getUserId(), url, CategoryResp.class);
        // Stays 0 when there is no usable cache or the cache has no first id. For example, a
        // cached reply with first id 42 sends 42 with the request.
        long columnfirstId = 0;
        if (categoryResp != null && categoryResp.getCode() == 1) {
            if (categoryResp.getFirstId() != null) {
                columnfirstId = categoryResp.getFirstId();
            }
            showColumns(categoryResp);
        }

        showProgress();

        if (loader == null) {
            loader = new CategoryLogic(getActivity().getApplicationContext());
        }

        // The reply comes back to handleResponse as request id 1285.
        loader.requestSchoolColumnCategory(getUserId(), columnfirstId,groupNumber, true, new WeakRefResponseListener(this));

    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1285) {
            super.handleResponse(response);
        } else {
            CategoryResp categoryResp = (CategoryResp) response.getData();
            // A null reply or a code other than 1 is dropped without an error, so the cached rows
            // stay.
            if (categoryResp != null && categoryResp.getCode() == 1) {
                showColumns(categoryResp);
            }
        }
    }

    /** Installs the list's empty view (shown by the adapter while it has no rows). */
    private void setupEmptyView() {
        showEmptyView();
    }

    /** Makes the empty view's content visible again after its text changed. */
    private void refreshEmptyView() {
        View emptyView = getAdapter().getEmptyView();
        if (emptyView != null) {
            // If there is no empty view or it has no empty_view child, there is nothing to reveal.
            View content = emptyView.findViewById(R.id.empty_view);
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showColumns(CategoryResp responseColumn) {
        // A null reply leaves the list untouched.
        if (responseColumn == null) {
            return;
        }

        ColumnAdapter adapter = (ColumnAdapter) getAdapter();

        // The role only decides the hint text; managers and other users get the same rows.
        boolean isManager = ChatContentStore.GroupMemberEntity.isManager(getActivity(), groupNumber, getUserId(), getUserId());

        setupEmptyView();

        // Relies on setupEmptyView having run just before, so the adapter's empty view holds the
        // empty_text label.
        TextView emptyText = (TextView) adapter.getEmptyView().findViewById(R.id.empty_text);
        emptyText.setText(isManager ? R.string.column_is_null_manager_hint : R.string.column_is_null_user_hint);

        refreshEmptyView();

        // The rows are replaced on every call, so cached and fresh replies never merge.
        adapter.setNewData(responseColumn.getCategories());
        adapter.notifyDataSetChanged();
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.column);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Rows without a category or without an id are ignored, because the id scopes the search.
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        if (category == null) {
            return;
        }
        Long id = category.getId();
        if (id == null) {
            return;
        }

        Intent intent = SearchMessage.createIntent(getActivity());
        BaseSearchFragment.SearchArguments searchArguments = new BaseSearchFragment.SearchArguments(groupId,groupNumber,groupType,
                groupName,category.getName(),String.valueOf(id));
        searchArguments.setSearchType(5);
        // Group type "5" maps to message type "1011" and "23" to "1199"; other types leave it
        // unset.
        if ("5".equals(groupType)) {
            searchArguments.setMessageType("1011");
        } else if ("23".equals(groupType)){
            searchArguments.setMessageType("1199");
        }

        // Passes the serialized arguments, the column as JSON and the group type as its origin.
        intent.putExtra("options", searchArguments.serialize());
        intent.putExtra("chapter_info_text", category.toJson());
        intent.putExtra("from_where",groupType);
        startActivity(intent);
    }
}
