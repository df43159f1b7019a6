/*
 * Shows a checkable list of freshmen and returns the chosen ones to the caller. onActivityCreated
 * resolves a school group id, closing the screen if there is none. It then restores any earlier
 * selection from the JSON passed in and requests the freshmen list, which handleResponse loads
 * into the list. Row taps in onItemClick toggle an entry in selectedIds and selectedItems, and
 * convertItem reads selectedIds to draw each checkbox. The confirm button writes both lists into a
 * FreshmenSelection JSON under "text" as the result.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FreshmenListRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.vc.freshmen.FreshmenListResponse;
import cn.soldalix.groups.logic.transport.data.vc.freshmen.FreshmenSelection;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择新生
 */
@FragmentName("SelectFreshmenListFragment")
public class SelectFreshmenListFragment extends BaseListFragment<FreshmenListResponse.FreshmenInfo> {

    /**
     * JSON of a selection made earlier; onActivityCreated parses it as a FreshmenSelection so
     * those rows start checked. An empty value means nothing is preselected.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Ids of the checked freshmen. It stays null until the first click or until a prior selection
     * is restored. convertItem and onLeftButtonClick both treat null as "nothing selected".
     */
    private List<Long> selectedIds;

    /**
     * Full records of the checked freshmen, added and removed together with selectedIds so the
     * result carries the items as well as their ids.
     */
    private List<FreshmenListResponse.FreshmenInfo> selectedItems;

    /**
     * @param context 上下文
     * @return 选择新生列表界面意图
     */
    public static Intent createIntent(Context context, String json) {
        Intent intent = newIntent(context, SelectFreshmenListFragment.class);
        // Attaches the earlier selection JSON for this fragment class, which is read back into
        // mJsonInfo.
        IntentExtras.put(intent, SelectFreshmenListFragment.class, json);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, FreshmenListResponse.FreshmenInfo item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
        // The box only shows state; disabling it leaves taps to the row click, which does the
        // toggling.
        checkBox.setEnabled(false);
        // Checked when the item's id is in selectedIds; a null list means no row is checked.
        checkBox.setChecked(selectedIds != null && selectedIds.contains(item.getId()));

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        FreshmenListResponse.FreshmenInfo info = (FreshmenListResponse.FreshmenInfo) adapter.getItem(position);
        // Rows without an id are ignored, because the id is the selection key.
        if (info != null && info.getId() != null) {
            Long id = info.getId();
            if (selectedIds == null) {
                selectedIds = new ArrayList<Long>();
            }
            if (selectedItems == null) {
                selectedItems = new ArrayList<FreshmenListResponse.FreshmenInfo>();
            }
            if (selectedIds.contains(id)) {
                // id is a Long, so remove(Object) runs and deletes by value, not by index;
                // selectedItems drops the matching record by equals.
                selectedIds.remove(id);
                selectedItems.remove(info);
            } else {
                selectedIds.add(id);
                selectedItems.add(info);
            }
            // Redraws every row so convertItem re-reads the selection.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        // An empty selection is rejected with a toast and the screen stays open.
        if (selectedIds == null || selectedIds.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.select_freshmen_list_title)));
            return;
        }

        FreshmenSelection selection = new FreshmenSelection();
        selection.setIds(selectedIds);
        selection.setItems(selectedItems);

        Intent intent = new Intent();
        intent.putExtra("text", Utility.toJson(selection));
        setResultAndFinish(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String uid = Utility.getSchoolGroupId(getActivity(), getUserId(), ClientInfo.getAppType());
        // Without a school group id there is nothing to query, so the screen closes before any
        // request is sent.
        if (StringUtils.isEmpty(uid)) {
            closeSelf();
            return;
        }
        if (!StringUtils.isEmpty(mJsonInfo)) {
            // 已经选中的新生
            FreshmenSelection selection = Utility.fromJson(mJsonInfo, FreshmenSelection.class);
            // A parsed selection replaces both fields, so earlier picks show as checked once rows
            // arrive.
            if (selection != null) {
                selectedIds = selection.getIds();
                selectedItems = selection.getItems();
            }
        }

        FreshmenListRequest request = new FreshmenListRequest(getAppContext());
        request.getFreshmenList(uid, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Any other request id goes to the base handler. The matching response is read as a
        // FreshmenListResponse, and a null body or a code other than 1 is handled as an error.
        if (response.getRequestInfo().getRequestId() != 155649) {
            super.handleResponse(response);
        } else {
            FreshmenListResponse reponseData = (FreshmenListResponse) response.getData();
            if (reponseData == null || reponseData.getCode() != 1) {
                handleResponseError(response);
            } else {
                listAdapter.setNewData(reponseData.getFreshmen());
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.select_freshmen_list_title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

}
