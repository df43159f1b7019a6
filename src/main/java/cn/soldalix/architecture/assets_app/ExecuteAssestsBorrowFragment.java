/*
 * Loads the inventories that can be lent for one message, shows them grouped under model headers,
 * and lets the user tick several. It then sends a type "8" reply whose extension JSON lists the
 * chosen inventory ids. onActivityCreated requests the list. onResponse for 1337 flattens each
 * model into a header row followed by its inventories. onItemClick toggles rows in selectedItems,
 * which bindItem reads to draw the checkboxes. onLeftButtonClick builds and sends the message;
 * request 1027 closes the screen on success and clears the selection on failure.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BorrowList;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.StorageGoods;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseSelectFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择借调的具体资产设备
 */
@FragmentName("ExecuteAssestsBorrowFragment")
public class ExecuteAssestsBorrowFragment extends BaseSelectFragment<BorrowList.BorrowModel.BorrowInventory> {

    @SimpleAutowire("group_number")
    String groupNumber;

    @SimpleAutowire("msg_id")
    String msgId;

    /**
     * Chosen inventory rows in click order. Membership uses the items' equals, and header rows
     * never enter the list.
     */
    private List<BorrowList.BorrowModel.BorrowInventory> selectedItems = new ArrayList<>();

    public static Intent newIntent(Context context, String groupNumber, String msgId) {
        Intent intent = BaseFragment2.createActivityIntent(context, ExecuteAssestsBorrowFragment.class);
        IntentExtras.put(intent, ExecuteAssestsBorrowFragment.class, groupNumber, msgId);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.select_assets_num_title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideSoftInput();
        CategoryLogic categoryRequest = new CategoryLogic(getAppContext());
        // The list arrives in onResponse as request 1337.
        categoryRequest.loadBorrowInventories(groupNumber, msgId, getRequestCallback());
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1337:
                dismissProgress();
                BorrowList models = (BorrowList) response.getData();
                List<BorrowList.BorrowModel> modelNames = models.modelNames;
                // A missing or empty model list leaves the adapter as it was.
                if (Utility.isEmpty(modelNames)) {
                    return;
                }
                // For example, model A with [a1, a2] and model B with [b1] become [A header, a1,
                // a2, B header, b1].
                List<BorrowList.BorrowModel.BorrowInventory> tmpList = new ArrayList<>();
                for (BorrowList.BorrowModel model : modelNames
                ) {
                    BorrowList.BorrowModel.BorrowInventory borrowInventory = new BorrowList.BorrowModel.BorrowInventory();
                    // itemType 1 marks a row built only to carry the model name, drawn by
                    // bindSectionHeader and ignored by onItemClick.
                    borrowInventory.itemType = 1;
                    borrowInventory.asseParentName = model.modelName;
                    List<BorrowList.BorrowModel.BorrowInventory> inventorys = model.inventorys;
                    tmpList.add(borrowInventory);
                    // A model whose inventory list is null adds only its header, because addAll
                    // does not accept null.
                    if (inventorys != null) {
                        tmpList.addAll(inventorys);
                    }
                }
                adapter.setNewData(tmpList);
                break;
            case 1027:
                dismissProgress();
                closeSelf();
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int position) {
        super.onLeftButtonClick(v, position);

        // Stops the send when promptIfEmpty reports nothing selected.
        if (promptIfEmpty(selectedItems, 1, R.string.select_assets_num_hint)) {
            return;
        }

        Message message = new Message();
        message.setType("8");
        try {
            long parseLong = Long.parseLong(msgId);
            message.setParentId(parseLong);
        } catch (NumberFormatException e) {
            // A non-numeric msgId returns without sending and keeps the selection.
            return;
        }

        StorageGoods appsGoods = new StorageGoods();//json 数据
        appsGoods.inventoryIds = new ArrayList<>();
        for (BorrowList.BorrowModel.BorrowInventory item : selectedItems
        ) {
            appsGoods.inventoryIds.add(item.id);
        }
        // The selection is emptied once its ids are copied, before the send completes. If the send
        // fails, handleFailure clears it again and refreshes the rows.
        selectedItems.clear();

        message.setUserId(Long.parseLong(getUserId()));
        String json = GsonHolder.getGson().toJson(appsGoods);//封装id到json 信息
        // Only inventoryIds is set on the StorageGoods carried in the extension.
        message.setExtension(json);

        hideSoftInput();
        showProgressDialog(R.string.please_wait);
        message.setGroupNumber(groupNumber);

        MessageManager.getInstance(getAppContext()).sendMessage(message, getUserId(), 1,  getRequestCallback(), MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        BorrowList.BorrowModel.BorrowInventory item = (BorrowList.BorrowModel.BorrowInventory) adapter.getItem(position);
        // Section header rows can be clicked too but are not added to the selection; their id is
        // unset.
        if (item == null || item.itemType == 1)
            return;
        // Clicking a selected row removes it, otherwise adds it; for example, clicking a1 twice
        // leaves it unselected.
        if (selectedItems.contains(item)) {//已经点击过
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        // A full refresh is needed because each row's checkbox is recomputed from selectedItems in
        // bindItem.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, BorrowList.BorrowModel.BorrowInventory item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.serialNumber);
        CheckableLinearLayout group = holder.getView(R.id.group);
        group.setCheckableChild((Checkable) holder.getView(R.id.checkbox));
        // The checked state comes from membership in selectedItems, not from a flag on the item.
        group.setChecked(selectedItems.contains(item));
    }

    @Override
    public void bindSectionHeader(BaseRVHolderWrapper holder, BorrowList.BorrowModel.BorrowInventory item) {
        super.bindSectionHeader(holder, item);
        holder.setText(R.id.section_title, item.asseParentName);
    }

    @Override
    protected void handleFailure(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Failures of other requests go to the base handler; a failed 1027 only resets the
        // selection and redraws.
        if (requestId != 1027) {
            super.handleFailure(response);
            return;
        }
        selectedItems.clear();
        adapter.notifyDataSetChanged();

    }
}
