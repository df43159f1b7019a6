/*
 * Shows a grid of medal images for one contact in a group. onCreate copies the arguments, and
 * onViewCreated sets the title and attaches the lazily created adapter to the grid.
 * onActivityCreated first shows any cached CategoryResp for this group, contact and user, then
 * asks VShowManager for a fresh list. The reply reaches handleResponse and goes through the same
 * showCategories path, so cached and network data replace the grid items the same way. Each cell
 * picks its image URL from the category's value flag.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.VShowManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.util.List;

@FragmentName("VEvaluateFragment")
public class VEvaluateFragment extends BaseResponseFragment implements View.OnClickListener {

    private String groupNumber;
    private String contactId;
    private String categoryType;
    private String title;
    private String groupId;
    private String groupType;
    private String groupName;
    private ExtendGridView gridView;
    /**
     * Created once by getAdapter and shared by the grid and showCategories.
     */
    private VEvaluateFragment.CategoryAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName =  bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        contactId = bundle.getString("contact_id");
        title = bundle.getString("title");
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v_evaluate_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.v_show_model);
        // A missing title gives an empty subtitle rather than null.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(title));
        UIAction.setLeftImageButton(view,R.drawable.ic_back,this);

        gridView = (ExtendGridView) view.findViewById(R.id.grid_view);
        gridView.setAdapter(getAdapter());
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9220: {
                CategoryResp resp = (CategoryResp) response.getData();
                // Only a reply with code 1 replaces the grid; a failed reply shows the error and
                // keeps whatever the cache put there.
                if (resp != null && resp.getCode() == 1) {
                    showCategories(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                 }
                break;
                }

            default:
                super.handleResponse(response);
                break;

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        // The category type both selects what is requested and is part of the cache key, so both
        // use this one value.
        categoryType = "medal_list";
        // The key is built from group number, contact, user and category type, with the other
        // parts null; it must match the key the reply was stored under for the cached copy to be
        // found.
        String key = VShowManager.buildVShowFileKey(groupNumber, contactId, userId, null, null, null, categoryType);
        CategoryResp cachedResp = Utility.loadCacheJson(getActivity(), userId, key,
                CategoryResp.class);
        // Cached data is shown first, so the grid can fill before the network reply arrives.
        if (cachedResp != null && cachedResp.getCode() == 1) {
            showCategories(cachedResp);
        }

        initHandler();
        new VShowManager(getActivity().getApplicationContext()).getMedalList(groupNumber, getUserId2(),
                contactId, categoryType, true, new WeakRefResponseListener(this));
    }

    /**
     * Replaces the adapter's items with the category list and redraws the grid.
     */
    private void showCategories(CategoryResp resp) {
        final List<CategoryResp.Category> categories = resp.getCategorys();
        VEvaluateFragment.CategoryAdapter adapter = getAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lazy creation lets onViewCreated and showCategories share one adapter, whichever of them
     * calls first.
     */
    private VEvaluateFragment.CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new VEvaluateFragment.CategoryAdapter(getActivity());
        }
        return adapter;
    }

    private class CategoryAdapter extends GenericListAdapter<CategoryResp.Category> {
        public CategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled cell when one is given; the holder stored in its tag saves a
            // repeat findViewById for the icon.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.v_evaluate_grid_item, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CategoryResp.Category category = getItem(position);
            final String value = category.getValue();
            final String description = category.getDescription();
            String url;
            // Example: when value equals the text form of Constants.EnableFlag.ENABLED, the
            // extension is used as the image path; any other value, including null, uses the
            // description.
            if (String.valueOf(Constants.EnableFlag.ENABLED).equals(value)) {
                url = category.getExtension();
            } else {
                url = description;
             }

            // A null or empty path skips resolution and goes to displayImage unchanged.
            if (!StringUtils.isEmpty(url)) {
                url = ServerUrls.resolveFileUrl(url);
            }

            ImageDisplayUtils.displayImage(holder.iconView, url);

            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
        }
    }

    @Override
    public void onClick(View v) {

        int mId = v.getId();
        // Only the back button in the title bar is handled; any other click does nothing.
        if (mId == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }

    }
}
