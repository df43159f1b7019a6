/*
 * Lets the user pick assets to scrap from an inventory list fetched for the current group, in one
 * of two modes chosen by the autowired type: with "1" each row is a checkbox toggled by tapping,
 * and with "2" each row has a number field whose count is checked against the item's
 * currentNumber. Any earlier selection arrives as JSON and is loaded into selectedItems,
 * selectedIds and selectedItemMap before the inventory request is sent, so rows bound after the
 * 1335 response already show it. Mode "1" keeps selectedItems and selectedIds in step, while other
 * modes keep their counts in selectedItemMap. The confirm handler serializes the chosen items back
 * to the caller under "text".
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.BorrowList;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseSelectFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择报废资产（勾选或输入数量）
 */
@FragmentName("SelectScappedAssetsTypeFragment")
public class SelectScappedAssetsTypeFragment extends BaseSelectFragment<BorrowList.BorrowModel.BorrowInventory> implements SearchBar.SearchListener {


    @SimpleAutowire("action_type")
    String type;

    @SimpleAutowire("json")
    String json;

    /**
     * Flat list built by onResponse: for each category, one header entry with itemType 1 followed
     * by that category's inventories. It stays null until a non-empty response arrives, and search
     * filters against it.
     */
    private List<BorrowList.BorrowModel.BorrowInventory> allItems;

    /**
     * Chosen items in mode "1", in tap order, first filled from the incoming JSON; in other modes
     * it is refilled from selectedItemMap just before the result is sent.
     */
    private List<BorrowList.BorrowModel.BorrowInventory> selectedItems = new ArrayList<>();

    /**
     * Ids of the chosen items, used for checked state and membership tests, because objects parsed
     * from the incoming JSON are different instances from those in the fetched list.
     */
    private List<Long> selectedIds = new ArrayList<>();

    /**
     * Item id to the item carrying its entered count, for the number-input mode; entries are added
     * by a valid count and removed when the field is cleared.
     */
    private Map<Long,BorrowList.BorrowModel.BorrowInventory> selectedItemMap = new HashMap<>(2);


    private interface CountInputListener{
        void onCountInput(BorrowList.BorrowModel.BorrowInventory item,String count);
    }
    /**
     * Receives every text change from the number fields and records the count against the item
     * bound to that field.
     */
    private CountInputListener countListener = new CountInputListener() {
        @Override
        public void onCountInput(BorrowList.BorrowModel.BorrowInventory item,String count) {
            // An empty field removes any earlier count from the map, so clearing the text
            // deselects the item.
            if (StringUtils.isEmpty(count)){
                selectedItemMap.remove(item.id);
                return;
            }

            // Counts above currentNumber, or text that is not an int, show a hint toast and leave
            // any earlier entry unchanged; with currentNumber 5, typing "7" keeps the previous
            // count, while "3" stores 3. Zero passes this check and is stored.
            try {
                int number = Integer.parseInt(count);
                // The limit is currentNumber, the same value the hint shown in convertItem uses.
                if (number > item.currentNumber){
                    showShortToastRes(R.string.hint_input_right_num);
                    return;
                }
            }catch (NumberFormatException e){
                showShortToastRes(R.string.hint_input_right_num);
                return;
            }

            // When the id is already mapped, the stored object gets the count, and that object may
            // be an instance parsed from the incoming JSON rather than the row's own item.
            BorrowList.BorrowModel.BorrowInventory itemTemp = selectedItemMap.get(item.id);
            if (itemTemp == null){
                selectedItemMap.put(item.id,item);
                itemTemp = selectedItemMap.get(item.id);
            }
            itemTemp.count = Integer.parseInt(count);
        }
    };

    /**
     * Mode "2" rows use the edit-text layout; every other type uses the checkbox row layout.
     */
    @Override
    protected int getItemLayoutId() {
        if ("2".equals(type)){
            return R.layout.pref_item_edit_text;
        }else{
            return R.layout.pref_item_with_check;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        if ("2".equals(type)){ //数字输入
            return;
        }

        final BorrowList.BorrowModel.BorrowInventory item = (BorrowList.BorrowModel.BorrowInventory) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Only mode "1" changes the selection on a tap; other non-"2" types leave it as it is.
        if ("1".equals(type)){
            if (selectedIds.contains(item.id)){
                // item.id is a boxed Long, so this call takes the remove(Object) overload and
                // deletes by value, not by index.
                selectedIds.remove(item.id);
                // selectedItems is searched by id because it can hold JSON-parsed copies that are
                // not the tapped instance; only the first match is removed.
                Iterator<BorrowList.BorrowModel.BorrowInventory> iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().id.equals(item.id)){
                        iterator.remove();
                        break;
                    }
                }
            }else{
                selectedItems.add(item);
                selectedIds.add(item.id);
            }
            // Redraws every row so each checkbox reflects selectedIds again.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Confirms the choice: the list returned is selectedItems in mode "1" and a copy of the map's
     * values otherwise; when nothing is chosen, a hint toast shows and the screen stays open.
     */
    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        if ("1".equals(type)){
            if (Utility.isEmpty(selectedItems)){
                showShortToast(getFormattedString(R.string.hint_input_what,R.string.srapped_type));
                return;
            }
        }else{
            if (Utility.isEmpty(selectedItemMap)){
                showShortToast(getFormattedString(R.string.hint_input_what,R.string.srapped_type));
                return;
            }

            // Map values come out in HashMap iteration order, not in list order.
            selectedItems.clear();
            selectedItems.addAll(selectedItemMap.values());
        }

        final Intent intent = new Intent();
        // The result is a JSON array of chosen items, the same format this screen accepts as its
        // json extra.
        intent.putExtra("text",GsonHolder.getGson().toJson(selectedItems));
        setResultAndFinish(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.srapped_type);
        // Keeps the keyboard hidden at start and pans the window instead of resizing when a number
        // field takes focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // The search bar is added as a list header and reports its text changes to this fragment.
        final View searchBarView = addHeader(R.layout.search_bar_with_summary);
        SearchBar searchBar = (SearchBar) searchBarView.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);

        // The empty view and its inner view are made visible before any data arrives.
        showEmptyView();
        final View emptyView = mAdapter.getEmptyView();
        emptyView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

    public static Intent createIntent(Context context,String json,String actionType){
        final Intent intent = IntentFactory.create(context, SelectScappedAssetsTypeFragment.class);
        IntentExtras.put(intent, SelectScappedAssetsTypeFragment.class,json,actionType);
        return intent;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restoring the earlier selection before sending the request means rows bound from the
        // response already show it; each parsed item goes into all three selection holders.
        if (StringUtils.isNotEmpty(json)){
            selectedItems = Utility.parseJsonList(json,BorrowList.BorrowModel.BorrowInventory.class);
            for (BorrowList.BorrowModel.BorrowInventory bi : selectedItems) {
                selectedIds.add(bi.id);
                selectedItemMap.put(bi.id,bi);
            }
        }

        showProgress();

        // The request filters inventories by the current group and by the same type that picks the
        // row mode.
        Map data = new HashMap(2);
        data.put("groupId", ClientInfo.getGroupId());
        data.put("asseType",type);
        CategoryLogic scappedRequest = new CategoryLogic(getAppContext());
        scappedRequest.queryAssetInventories(getUserId(), data, getResponseListener());
    }

    /**
     * Binds one row; rows are recycled, so every value that depends on the item is set again each
     * time.
     */
    @Override
    public void convertItem(BaseRVHolderWrapper holder, BorrowList.BorrowModel.BorrowInventory item) {
        super.convertItem(holder, item);

        if ("2".equals(type)){
            holder.setText(R.id.key, item.asseName);

            final EditText mEditText = holder.getView(R.id.value);
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

            // The view's default tag holds this field's single watcher, so a recycled view reuses
            // it instead of piling up listeners.
            TextWatcher textWatcher = (TextWatcher) mEditText.getTag();
            if (textWatcher == null) {
                textWatcher = new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        if (countListener != null){
                            // The item is read from the view tag, so edits go to the row currently bound.
                            countListener.onCountInput((BorrowList.BorrowModel.BorrowInventory) mEditText.getTag(R.id.value),s.toString());
                        }
                    }
                };
                mEditText.setTag(textWatcher);
                // The watcher is registered once, when it is created for this view.
                mEditText.addTextChangedListener(textWatcher);
            }
            // The row's item is tagged before setText below because setText fires the watcher,
            // which reads this tag; tagged afterwards, the text would be recorded against the item
            // previously bound to this recycled view.
            mEditText.setTag(R.id.value, item);
            mEditText.setHint(getString(R.string.most_input_hint,item.currentNumber));
            mEditText.setOnClickListener(this);

            // Writing the stored count back fires the watcher, which stores the same count again;
            // writing empty text fires it too and removes the item's map entry.
            if (Utility.isNotEmpty(selectedItemMap)){
                final BorrowList.BorrowModel.BorrowInventory temp = selectedItemMap.get(item.id);
                // Items with no recorded count show an empty field.
                if (temp == null){
                    mEditText.setText("");
                    return;
                }
                final String count = String.valueOf(temp.count);
                mEditText.setText(count);
                // Places the cursor after the restored count.
                mEditText.setSelection(count.length());
            }else{
                mEditText.setText("");
            }

        }else if ("1".equals(type)){
            holder.setText(R.id.key,getString(R.string.scap_asse_type,item.asseName,item.modelName));
            CheckableLinearLayout group = holder.getView(R.id.group);
            group.setCheckableChild(((Checkable) holder.getView(R.id.checkbox)));
            // Checked state is read from selectedIds on every bind, so it survives row recycling.
            group.setChecked(selectedIds.contains(item.id));
            holder.setText(R.id.value,item.serialNumber);
        }

    }

    /**
     * Header rows show the category name that onResponse put into asseParentName.
     */
    @Override
    public void convertSection(BaseRVHolderWrapper holder, BorrowList.BorrowModel.BorrowInventory category) {
        super.convertSection(holder, category);
        holder.setText(R.id.section_title,category.asseParentName);
    }


    @Override
    public void onResponse(Response response) {
        // Only request id 1335 is handled here; every other response goes to the base class.
        if (response.getRequestInfo().getRequestId() != 1335){
            super.onResponse(response);
            return;
        }

        hideProgress();
        final BorrowList borrowList = (BorrowList) response.getData();
        final List<BorrowList.BorrowModel> models = borrowList.modelNames;

        // With no categories, the adapter keeps its current data and allItems is not rebuilt.
        if (Utility.isEmpty(models))
            return;

        // Example: category A with two inventories and category B with none give four entries:
        // header A, its two items, then header B.
        allItems = new ArrayList<>();
        for (BorrowList.BorrowModel model : models) {
            final BorrowList.BorrowModel.BorrowInventory header = new BorrowList.BorrowModel.BorrowInventory();
            header.itemType = 1;
            header.asseParentName = model.categoryName;
            final List<BorrowList.BorrowModel.BorrowInventory> inventorys = model.inventorys;
            allItems.add(header);
            if (inventorys != null) {
                allItems.addAll(inventorys);
            }
        }

        mAdapter.setNewData(allItems);
    }

    /**
     * Filters by a case-sensitive substring match on asseName; entries with a null asseName are
     * dropped from the result.
     */
    @Override
    public void onSearchTextChanged(SearchBar searchBar, String search) {
        if (allItems == null){
            return;
        }
        final List<BorrowList.BorrowModel.BorrowInventory> newData = new ArrayList<>();
        for (BorrowList.BorrowModel.BorrowInventory borrowModel : allItems) {
            final String name = borrowModel.asseName;
            if (name != null && name.contains(search)){
                newData.add(borrowModel);
            }
        }
        // When nothing matches, the list keeps showing its previous contents rather than going
        // empty.
        if (Utility.isNotEmpty(newData)){
            this.mAdapter.setNewData(newData);
        }
    }

    /**
     * Restores the full list; if no response has arrived yet, allItems is still null.
     */
    @Override
    public void onSearchCleared(SearchBar searchBar) {
        this.mAdapter.setNewData(allItems);
    }
}
