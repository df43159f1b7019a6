/*
 * Shows a checkable list of articles for one publish id and submits the chosen ones. onViewCreated
 * adds a header row whose tap toggles select-all, onActivityCreated requests the list, and
 * handleResponse filters it into both the adapter and allItems. Row taps and the header both edit
 * selectedIds, the shared selection that convert reads to tick each row. The left-button callback
 * turns that selection into submit items, and a successful submit sets a result and finishes.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ArticleConfirmRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData.ArticleItem;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData.ArticleSubmitItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 物品预订确认
 */
@FragmentName("ArticlesConfirmFragment")
public class ArticlesConfirmFragment extends BaseListFragment<ArticleItem> {

    /**
     * Student whose articles are loaded; when empty, requestData falls back to the current user's
     * id.
     */
    @SimpleAutowire(value = "userId")
    private String mStudentId;

    /**
     * When non-empty, the submit request goes out for this id instead of the current user's.
     */
    @SimpleAutowire(value = "teacherId")
    private String mTeacherId;

    /**
     * Sent as-is with the load request, but parsed with Long.valueOf at submit time, so it must be
     * numeric there or NumberFormatException is thrown.
     */
    @SimpleAutowire(value = "publishId")
    private String mPublishId;

    private CheckBox selectAllBox;
    /**
     * Filtered list last shown by showItems; select-all copies its ids and onItemClick compares
     * the selection size against it.
     */
    private List<ArticleItem> allItems;
    /**
     * Ids of ticked rows. Null and empty both mean nothing is selected; onItemClick creates the
     * list lazily and clearing select-all sets it back to null.
     */
    private List<Long> selectedIds;
    private View headerView;

    @Override
    protected void handleResponse(Response response) {
        // Responses are told apart by request id: one carries an ArticleListData, the other the
        // submit's CommonResp. Missing data or a code other than 1 goes to the error handler and
        // returns before the base handler sees it.
        switch (response.getRequestInfo().getRequestId()) {
            case 147458: {
                ArticleListData articleListData = (ArticleListData) response.getData();
                if (articleListData == null || articleListData.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }
                showItems(articleListData.getItems());
                break;
            }
            case 147460: {
                CommonResp commonResp = (CommonResp) response.getData();
                if (commonResp == null || commonResp.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }
                // The result Intent carries no extras.
                setResultAndFinish(new Intent());
                break;
            }
        }
        // Both successful branches and any other request id also reach the base handler; only the
        // error paths skip it.
        super.handleResponse(response);
    }

    /**
     * Drops every item whose status is "6", the same status the submit assigns, so submitted items
     * vanish on the next load. Example: statuses 1, 6, 2 leave two rows. The list must be non-null
     * because the loop dereferences it.
     */
    private void showItems(List<ArticleItem> list) {
        List<ArticleItem> filterItems = new ArrayList<>();
        for (ArticleItem item : list) {
            String status = item.getStatus();
            // 状态为 "6" 的条目不再显示
            if ("6".equals(status)) {
                continue;
            }
            filterItems.add(item);
        }
        // The adapter and allItems hold the same list, so select-all and the size check in
        // onItemClick work on exactly the rows shown.
        mAdapter.setNewData(filterItems);
        this.allItems = filterItems;
    }

    @Override
    protected void onLeftButtonClick(View view, int userIndex) {
        super.onLeftButtonClick(view, userIndex);
        // An empty selection shows a toast naming the article title and sends nothing.
        if (selectedIds == null || selectedIds.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.articles_reserve_title)));
            return;
        }

        List<ArticleSubmitItem> submitItems = new ArrayList<>();
        // One submit item per selected id, stamped with status "6", the client id, the publish id
        // and the current user's id; getUserId must also parse as a long.
        for (Long id : selectedIds) {
            ArticleSubmitItem item = new ArticleSubmitItem();
            item.setArticleId(id);
            item.setClientId(ClientInfo.getClientId());
            item.setPublishId(Long.valueOf(mPublishId));
            item.setUserId(Long.valueOf(getUserId()));
            item.setStatus("6");
            submitItems.add(item);
        }

        showLoading(R.string.submitting_data);

        // Submit targets the teacher id when given, else the current user, whereas the load uses
        // the student id.
        String targetId = getUserId();
        if (!StringUtils.isEmpty(mTeacherId)) {
            targetId = mTeacherId;
        }

        ArticleConfirmRequest request = new ArticleConfirmRequest(getAppContext());
        request.confirmArticles(submitItems, targetId, getResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onViewCreated has already run here, so the header views exist before any response can
        // arrive.
        requestData();
    }

    private void requestData() {
        String targetId = getUserId();
        if (!StringUtils.isEmpty(mStudentId)) {
            targetId = mStudentId;
        }

        ArticleConfirmRequest request = new ArticleConfirmRequest(getAppContext());
        request.loadArticles(mPublishId, targetId, getResponseListener());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group) {
            // 全选 / 取消全选
            if (!selectAllBox.isChecked()) {
                if (allItems == null || allItems.isEmpty()) {
                    return;
                }
                selectedIds = new ArrayList<>();
                for (ArticleItem item : allItems) {
                    // Ids already added are skipped, so two rows sharing an id yield one entry,
                    // and the count then no longer matches allItems.size() in onItemClick.
                    if (selectedIds.contains(item.getId())) {
                        continue;
                    }
                    selectedIds.add(item.getId());
                }
                selectAllBox.setChecked(true);
            } else {
                selectedIds.clear();
                // Setting the list back to null keeps the same meaning as the initial state.
                selectedIds = null;
                selectAllBox.setChecked(false);
            }

            // Rebinds every row so convert redraws the ticks from selectedIds.
            mAdapter.notifyDataSetChanged();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.articles_reserve_title);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // The header reuses a preference row layout: its group view takes the select-all tap, its
        // checkbox is set from code and its key shows the list title.
        headerView = addHeader(R.layout.pref_item_with_check);
        headerView.findViewById(R.id.group).setOnClickListener(this);
        selectAllBox = (CheckBox) headerView.findViewById(R.id.checkbox);

        TextView key = (TextView) headerView.findViewById(R.id.key);
        key.setText(R.string.articles_list_title);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        super.onItemClick(adapter, view, i);
        Object obj = adapter.getItem(i);
        ArticleItem item = (ArticleItem) obj;
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        Long id = item.getId();
        // id is a Long, so this calls remove(Object) and drops the value by equals, not an index.
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        mAdapter.notifyDataSetChanged();
        // The header box ticks only when every shown row is selected; e.g. 3 of 3 ticks it, 2 of 3
        // clears it.
        selectAllBox.setChecked(selectedIds.size() == allItems.size());
    }

    /**
     * The three strings go to IntentExtras in this order: publish id, student id, parent id.
     */
    public static Intent newIntent(Context context, String publishId, String stuId, String parentId) {
        Intent intent = BaseFragment2.createActivityIntent(context, ArticlesConfirmFragment.class);
        IntentExtras.put(intent, ArticlesConfirmFragment.class, publishId, stuId, parentId);
        return intent;
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.clothing_list_item;
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, ArticleItem item) {
        super.convert(holder, item);
        ImageView imageView = (ImageView) holder.getView(com.huawei.hms.R.id.icon);
        ImageLoader.loadImage(getActivity(), imageView, item.getImageUrl());

        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));

        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
        // Rows are recycled, so the tick is set on every bind, false included, not only for
        // selected rows.
        boolean isChecked = selectedIds != null && selectedIds.contains(item.getId());
        checkBox.setChecked(isChecked);
        checkBox.setVisibility(View.VISIBLE);
    }
}
