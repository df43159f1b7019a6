/*
 * Shows the book category tree as one flat, tappable list and hands the tapped name back to the
 * screen that opened it. onCreate makes the empty categories list, and onActivityCreated sends the
 * category request. onResponse handles reply 7955 by flattening the tree depth-first into that
 * list, then builds the adapter or refreshes it. A tap in BookTypeAdapter goes through
 * onItemSelected, which returns the name as extra "text" and finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryData;
import cn.soldalix.groups.logic.transport.data.CategoryData.CategoryItem;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

@FragmentName("BookCategoryFragment")
public class BookCategoryFragment extends BaseFragment {

    /**
     * Built on the first reply that yields any category; later replies reuse it through
     * setNewData.
     */
    private BookTypeAdapter adapter;
    /**
     * Flat, depth-first copy of the category tree; created in onCreate and handed to the adapter
     * as its data.
     */
    private List<CategoryItem> categories;

    public class BookTypeAdapter extends BaseMultiItemQuickAdapter<CategoryItem, BaseViewHolder>
            implements BaseQuickAdapter.OnItemClickListener {

        BookTypeAdapter(@Nullable List<CategoryItem> data) {
            super(data);
            // Both view types bind only the name, so they differ just in layout; the library picks
            // the type from each item.
            addItemType(0, R.layout.pref_item_periodical_search_sub_type);
            addItemType(1, R.layout.pref_item_periodical_search_type);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, CategoryItem item) {
            switch (helper.getItemViewType()) {
                case 0:
                case 1:
                    helper.setText(R.id.key, item.getName());
                    break;
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Looks the item up by the tapped position in the fragment's own adapter, which is the
            // same adapter this listener is attached to.
            CategoryItem category = BookCategoryFragment.this.adapter.getData().get(position);
            BookCategoryFragment.this.onItemSelected(category);
        }
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only the category reply is handled here; every other request id goes to the base class.
        if (7955 == requestId) {
            hideProgress();
            CategoryData data = (CategoryData) response.getData();
            // A missing body or any code other than 1 shows the error and leaves the list as it
            // was.
            if (data == null || 1 != data.getCode()) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            List<CategoryItem> items = data.getItems();
            addCategories(items);
            // If the flattened list is still empty, no adapter or recycler view is set up.
            if (Utility.isEmpty(categories)) {
                return;
            }
            refreshCategoryList();
        } else {
            super.onResponse(response);
        }
    }

    /**
     * Appends each top item, then its whole subtree, to categories without clearing it first. For
     * example, A with children A1 (which has child A1a) and A2, followed by B, gives A, A1, A1a,
     * A2, B. Null or empty input adds nothing.
     */
    private void addCategories(List<CategoryItem> categoryItems) {
        if (Utility.isEmpty(categoryItems)) {
            return;
        }
        for (CategoryItem item : categoryItems) {
            categories.add(item);
            addChildCategories(item.getChildren());
        }
    }

    /** Told of the category the user tapped; the screen that shows this list acts on it. */
    protected void onItemSelected(CategoryItem category) {
        Intent data = new Intent();
        data.putExtra("text", category.getName());
        setResultAndFinish(data);
    }

    private void refreshCategoryList() {
        // On the first call the recycler view is set up before the adapter is attached to it.
        if (adapter == null) {
            adapter = new BookTypeAdapter(categories);
            setupRecyclerView();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewData(categories);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 刷新
        String url = Utility.buildUrl(getActivity(), getUserId(), ClientInfo.getClientType());
        // The request goes out once the activity exists, since the URL is built from it together
        // with the user id.
        new CategoryLogic(MGApp.getInstance()).requestBookCategories(url, getResponseListener());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any reply arrives, since addCategories appends to it.
        categories = new ArrayList<>();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.book_category);
    }
    /**
     * Create a new {@link android.content.Intent} to start the {@link BookCategoryFragment}
     *
     * @param context the calling context
     * @return intent
     */
    public static Intent newIntent(Context context) {
        return BaseFragment2.createActivityIntent(context, BookCategoryFragment.class);
    }

    /**
     * Recurses into each child's children, so a tree of any depth is flattened in pre-order.
     */
    private void addChildCategories(List<CategoryItem> children) {
        if (Utility.isEmpty(children)) {
            return;
        }
        for (CategoryItem child : children) {
            categories.add(child);
            if (Utility.isNotEmpty(child.getChildren())) {
                addChildCategories(child.getChildren());
            }
        }
    }


}
