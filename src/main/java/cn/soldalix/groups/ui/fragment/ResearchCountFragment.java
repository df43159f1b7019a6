/*
 * Shows one user's categories as a list of name and count rows, and opens a detail screen for the
 * tapped category. onActivityCreated shows the loading state and asks CategoryLogic for the counts
 * of mUserId. handleResponse takes the reply with request id 9746: it shows an error when the body
 * is missing or its code is not 1, and otherwise passes the category list to setListData. convert
 * then binds each row. The title and user id are autowired fields filled from the extras that
 * newIntent writes.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("ResearchCountFragment")
public class ResearchCountFragment extends BaseListFragment<CategoryResp.Category> {

    @SimpleAutowire("title")
    private String mTitle;
    @SimpleAutowire("userId")
    private String mUserId;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Replies with any other request id go to the base list fragment, so this override only
        // handles the count request.
        if (requestId != 9746) {
            super.handleResponse(response);
            return;
        }
        CategoryResp categoryResp = (CategoryResp) response.getData();
        // A null body and any code other than 1 are both treated as failure, and loadCategories is
        // skipped.
        if (categoryResp == null || categoryResp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        loadCategories(categoryResp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading state is shown before the request is sent. mUserId is passed on unchanged,
        // even when it is null.
        showLoading();
        CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        categoryLogic.getCategoryCounts(mUserId, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        // Rows without an id are ignored, because the id is turned into a string for the detail
        // intent and String.valueOf(null) would give "null".
        if (category == null || category.getId() == null) {
            return;
        }
        startActivity(ResearchCountDetailFragment.newIntent(
                getActivity(), StringUtils.nullToEmpty(category.getName()),
                String.valueOf(category.getId()), mUserId));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(mTitle);
    }

    public static Intent newIntent(Context context, String title, String userId) {
        Intent intent = BaseFragment2.buildIntent(context, ResearchCountFragment.class);
        // Both values are passed positionally, in the order title and then userId.
        IntentExtras.put(intent, ResearchCountFragment.class, title, userId);
        return intent;
    }

    private void loadCategories(CategoryResp categoryResp) {
        List<CategoryResp.Category> categories = categoryResp.getCategoryList();
        setListData(categories);
    }

    @Override
    public void convert(BaseRVHolderWrapper holderWrapper, CategoryResp.Category item) {
        super.convert(holderWrapper, item);
        holderWrapper.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // A null count shows as "0", and a count of 12 shows as "12".
        holderWrapper.setText(R.id.value, String.valueOf(item.getCount() == null ? 0 : item.getCount().intValue()));
    }
}
