/*
 * Shows one user's research record counts as a list of category names with their counts, for the
 * categories under a given category. newIntent packs the title, category id and user id, and
 * onCreate reads the same keys from the fragment arguments. onViewCreated sets the title and
 * onActivityCreated sends the single count request. handleResponse matches the answer by request
 * id, and convert turns each category into a row.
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
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The research record counts of a user in the categories below one category, opened from a row
 * of ResearchCountFragment.
 */
@FragmentName("ResearchCountDetailFragment")
public class ResearchCountDetailFragment extends BaseListFragment<CategoryResp.Category> {

    private String title;
    private String categoryId;
    private String userId;

    public static Intent newIntent(Context context, String title, String categoryId, String userId) {
        Intent intent = BaseFragment2.buildIntent(context, ResearchCountDetailFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("user_id", userId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null, and the request is still sent with null
        // ids.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            categoryId = args.getString("category_id");
            userId = args.getString("user_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading view stays until handleResponse receives the counts answer.
        showLoading();
        new CategoryLogic(getActivity().getApplicationContext())
                .getCategoryCounts(userId, categoryId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses to any other request go to the base list handling unchanged.
        if (response.getRequestInfo().getRequestId() != 9746) {
            super.handleResponse(response);
            return;
        }
        dismissProgress();
        CategoryResp resp = (CategoryResp) response.getData();
        // A missing body and any code other than 1 both count as failure. The error is shown and
        // the list keeps its former rows.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        setListData(resp.getCategoryList());
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.convert(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // A missing count shows as 0 rather than the text "null".
        holder.setText(R.id.value, String.valueOf(item.getCount() == null ? 0 : item.getCount().intValue()));
    }
}
