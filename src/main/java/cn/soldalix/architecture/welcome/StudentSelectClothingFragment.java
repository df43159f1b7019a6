/*
 * Lets a student choose one size for each clothing item tied to an order, then submit the choices.
 * onActivityCreated parses the JSON text into a ScanPayload and its content JSON into an
 * ArticlePublishInfo to get the order number, then requests the clothing list. handleResponse
 * shows the first group's items, restores sizes the server already recorded, and updates the
 * footer. Tapping a size label opens a shared ActionMenu, and the choice goes into selectedSizes,
 * which convert, the footer totals and the submit step all read.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClothingConfirmRequest;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingList;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingListData;
import cn.soldalix.groups.logic.transport.data.vc.articles.ArticlePublishInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@FragmentName("StudentSelectClothingFragment")
public class StudentSelectClothingFragment extends BaseListFragment<ClothingListData.ClothingGroup.ClothingItem>
        implements ActionMenu.ActionMenuListener {

    /**
     * Raw JSON read under the "text" key. onActivityCreated closes the screen unless it parses as
     * a ScanPayload whose content JSON yields a non-empty order number.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;
    /**
     * Parsed payload kept so that, after a successful submit, it can be turned back into JSON and
     * handed to the confirmation screen.
     */
    private ScanPayload clothingModel;
    /**
     * Order number as a string, or "" when absent, which closes the screen. On submit it is parsed
     * as a long for items that have no record id.
     */
    private String orderNo;

    /**
     * Items of the first clothing group from the last list reply. It is null until that reply
     * arrives, and both the price sum and the submit check read it.
     */
    private List<ClothingListData.ClothingGroup.ClothingItem> clothingItems;

    /**
     * Footer added in onViewCreated and kept hidden while no size is chosen.
     */
    private View footerView;
    private TextView totalView;
    private TextView priceView;

    /**
     * Chosen size per item id. The map is created lazily, so it may be null. A new choice replaces
     * the old one, so an item holds at most one entry. convert treats a null value the same as no
     * choice.
     */
    private HashMap<Long, ClothingListData.ClothingGroup.ClothingItem.ClothingSize> selectedSizes;
    /**
     * Size menu built on first use and reused. Its entries are cleared and refilled for each
     * tapped item.
     */
    private ActionMenu sizePicker;

    /**
     * Item whose size label was tapped last. onItemSelected stores the chosen size under this
     * item's id.
     */
    private ClothingListData.ClothingGroup.ClothingItem selectedItem;

    /**
     * Builds the activity intent that hosts this fragment and stores message through IntentExtras
     * for this fragment class.
     */
    public static Intent createIntent(Context context, String message) {
        Intent intent = BaseFragment2.createActivityIntent(context, StudentSelectClothingFragment.class);
        IntentExtras.put(intent, StudentSelectClothingFragment.class, message);
        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on a size label: the tag holds the row's item, set in convert.
        if (id == R.id.subjects) {
            ClothingListData.ClothingGroup.ClothingItem item = (ClothingListData.ClothingGroup.ClothingItem) v.getTag();
            if (item == null) {
                return;
            }
            selectedItem = item;
            showSizePicker(item.getSizes());
        } else
            super.onClick(v);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.clothing_list_item;
    }

    /**
     * Binds one row: image, name, formatted price and the size label. The label shows the chosen
     * size's name, or the hint text when selectedSizes is null, has no entry for the item, or maps
     * the item to null.
     */
    @Override
    public void convert(BaseRVHolderWrapper holder, ClothingListData.ClothingGroup.ClothingItem item) {
        super.convert(holder, item);
        ImageView imageView = holder.getView(com.huawei.hms.R.id.icon);
        ImageLoader.loadImage(getActivity(), imageView, item.getImageUrl());
        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));

        TextView subjects = holder.getView(R.id.subjects);
        // Rows are recycled, so the tag is set again on every bind; onClick uses it to know which
        // item was tapped.
        subjects.setOnClickListener(this);
        subjects.setTag(item);
        Long key = item.getId();
        if (selectedSizes != null && selectedSizes.containsKey(key)) {
            ClothingListData.ClothingGroup.ClothingItem.ClothingSize size = selectedSizes.get(key);
            if (size == null) {
                subjects.setText(R.string.shop_order_area_hint);
            } else {
                subjects.setText(StringUtils.nullToEmpty(size.getName()));
            }
        } else {
            subjects.setText(R.string.shop_order_area_hint);
        }
    }

    /**
     * The screen closes itself at the first failed step: empty text, unparsable payload, empty
     * content JSON, unparsable publish info, or no order number. Only when every step succeeds is
     * the clothing list requested.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String infoJson = mJsonInfo;
        if (StringUtils.isEmpty(infoJson)) {
            closeSelf();
            return;
        }
        ScanPayload payload = Utility.fromJson(infoJson, ScanPayload.class);
        if (payload == null) {
            closeSelf();
            return;
        }
        clothingModel = payload;
        infoJson = payload.getContentJson();
        if (StringUtils.isEmpty(infoJson)) {
            closeSelf();
            return;
        }
        ArticlePublishInfo info = Utility.fromJson(infoJson, ArticlePublishInfo.class);
        if (info == null) {
            closeSelf();
            return;
        }
        // A null order number becomes "", so the empty check below covers both cases; a number 123
        // becomes "123".
        orderNo = info.getOrderNo() == null ? "" : String.valueOf(info.getOrderNo());
        // 获取预约的服装和价格
        if (StringUtils.isEmpty(orderNo)) {
            closeSelf();
            return;
        }
        ClothingConfirmRequest request = new ClothingConfirmRequest(getAppContext());
        request.loadClothing(orderNo, getUserId(), getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.clothing_order_title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The footer starts hidden; refreshFooter shows it once at least one size is chosen.
        footerView = addFooter(R.layout.clothig_footer_view);
        footerView.setVisibility(View.GONE);
        totalView = (TextView) footerView.findViewById(R.id.total);
        priceView = (TextView) footerView.findViewById(R.id.price);
    }

    /**
     * Routes replies by request id. One case carries ClothingListData and loads the list; the
     * other carries a CommonResp from the submit. Code 1 means success, and any other id goes to
     * the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 151553:
                ClothingListData clothingListData = (ClothingListData) response.getData();
                if (clothingListData != null && clothingListData.getCode() == 1) {
                    // 请求成功
                    List<ClothingListData.ClothingGroup> list = clothingListData.getGroups();
                    // 只接受一种服装类型
                    if (list == null || list.isEmpty()) {
                        // A missing or empty group list leaves the current list as it is and shows
                        // no error.
                        return;
                    }
                    clothingItems = list.get(0).getItems();
                    // Order matters: sizes already recorded on the server go into selectedSizes
                    // before the footer and adapter read it.
                    buildSelection(clothingItems);
                    refreshFooter();
                    mAdapter.setNewData(clothingItems);
                } else {
                    // 请求失败
                    showResponseError(response);
                }
                break;
            case 151554:
                CommonResp resp = (CommonResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // 请求成功
                    startActivity(StudentClothingConfirmFragment.createIntent(getActivity(), orderNo, Utility.toJson(clothingModel)));
                } else {
                    // 请求失败
                    showResponseError(response);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 选择服装尺寸列表
     *
     * @param sizes 服装尺寸列表
     */
    private void showSizePicker(List<ClothingListData.ClothingGroup.ClothingItem.ClothingSize> sizes) {
        // An item without sizes opens no menu, but selectedItem still points at it.
        if (sizes == null || sizes.isEmpty()) {
            return;
        }

        if (sizePicker == null) {
            sizePicker = new ActionMenu(getActivity());
            sizePicker.setListener(this);
        }
        // Clearing drops the previous item's sizes. Each entry carries its size object, which
        // onItemSelected reads back through getData.
        sizePicker.clear();
        for (ClothingListData.ClothingGroup.ClothingItem.ClothingSize size : sizes) {
            sizePicker.addItem(0, StringUtils.nullToEmpty(size.getName()), size);
        }
        sizePicker.show();
    }

    /**
     * Acts only on choices from the size menu. It stores the size for selectedItem, then redraws
     * all rows and the footer so that the label and the totals follow.
     */
    @Override
    public void onItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
        if (actionMenu == sizePicker) {
            ClothingListData.ClothingGroup.ClothingItem.ClothingSize size = (ClothingListData.ClothingGroup.ClothingItem.ClothingSize) item.getData();
            if (selectedItem == null) {
                return;
            }
            if (selectedSizes == null)
                selectedSizes = new HashMap<>();
            Long key = selectedItem.getId();
            if (selectedSizes.containsKey(key)) {
                selectedSizes.remove(key);
            }
            // put replaces any earlier choice for the same item id.
            selectedSizes.put(key, size);
            mAdapter.notifyDataSetChanged();
            refreshFooter();
        }
    }

    /**
     * Restores sizes the server already holds. For each item with a non-null, non-zero selected
     * size id, it finds the size with that id in the item's own list and records it. For example,
     * selected id 7 among sizes 5 and 7 records size 7; an id that matches none of the item's
     * sizes leaves the item unselected.
     */
    protected void buildSelection(List<ClothingListData.ClothingGroup.ClothingItem> items) {
        for (ClothingListData.ClothingGroup.ClothingItem item : items) {
            Long key = item.getSelectedSizeId();
            if (key == null || key == 0L) {
                continue;
            }
            List<ClothingListData.ClothingGroup.ClothingItem.ClothingSize> sizes = item.getSizes();
            if (sizes == null || sizes.isEmpty())
                continue;
            if (selectedSizes == null)
                selectedSizes = new HashMap<>();
            for (ClothingListData.ClothingGroup.ClothingItem.ClothingSize size : sizes) {
                if (key.equals(size.getId())) {
                    if (selectedSizes.containsKey(item.getId())) {
                        selectedSizes.remove(item.getId());
                    }
                    selectedSizes.put(item.getId(), size);
                    break;
                }
            }
        }
    }

    /**
     * Hides the footer when nothing is chosen. Otherwise it shows how many items have a size and
     * the summed price.
     */
    private void refreshFooter() {
        if (selectedSizes == null || selectedSizes.isEmpty()) {
            footerView.setVisibility(View.GONE);
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        totalView.setText(getString(R.string.clothing_total_size_fmt, selectedSizes.size()));
        priceView.setText(getString(R.string.clothing_total_price_fmt, computeTotalPrice()));
    }

    /**
     * Sums the item prices (not size prices) of every item id in selectedSizes as a float string,
     * counting a null price as zero. For example, chosen items priced 30 and 45.5 give "75.5", and
     * 30 and 45 give "75.0". It returns "" when nothing is chosen.
     */
    private String computeTotalPrice() {
        if (selectedSizes == null || selectedSizes.isEmpty()) {
            return "";
        }
        Iterator<Map.Entry<Long, ClothingListData.ClothingGroup.ClothingItem.ClothingSize>> iterator = selectedSizes.entrySet().iterator();
        List<Long> list = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<Long, ClothingListData.ClothingGroup.ClothingItem.ClothingSize> entry = iterator.next();
            if (list.contains(entry.getKey()))
                continue;
            list.add(entry.getKey());
        }
        if (list.isEmpty()) {
            return "";
        }
        float total = 0;
        // Each key is matched against clothingItems; a key whose item is not in the list adds
        // nothing.
        for (Long key : list) {
            for (ClothingListData.ClothingGroup.ClothingItem item : clothingItems) {
                if (key.equals(item.getId())) {
                    total += item.getPrice() == null ? 0 : item.getPrice();
                }
            }
        }
        return String.valueOf(total);
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        // Every item must have an entry, so the entry count must equal the item count. Otherwise a
        // toast asks for a size and nothing is sent.
        if (selectedSizes == null || selectedSizes.isEmpty() || selectedSizes.size() != clothingItems.size()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.clothing_size)));
            return;
        }
        List<ClothingList.ClothingSubmitItem> selectedList = new ArrayList<>();
        for (ClothingListData.ClothingGroup.ClothingItem item : clothingItems) {
            ClothingList.ClothingSubmitItem item2 = new ClothingList.ClothingSubmitItem();
            // An item with a record id sends only the record id and size id. A new item sends the
            // order number, clothing id, size id and user id, with the order number and user id
            // parsed as longs. An item whose entry is null is left out.
            if (item.getRecordId() != null) {
                item2.setRecordId(item.getRecordId());
                if (selectedSizes.get(item.getId()) == null)
                    continue;
                item2.setSizeId(selectedSizes.get(item.getId()).getId());
            } else {
                item2.setOrderNo(Long.parseLong(orderNo));
                item2.setClothingId(item.getId());
                if (selectedSizes.get(item.getId()) == null)
                    continue;
                item2.setSizeId(selectedSizes.get(item.getId()).getId());
                item2.setUserId(Long.parseLong(getUserId()));
            }
            selectedList.add(item2);
        }
        // Progress is shown before sending; the result arrives in handleResponse.
        showProgress(R.string.submitting_data);
        ClothingConfirmRequest request = new ClothingConfirmRequest(getAppContext());
        request.submit(selectedList, getResponseListener());
    }
}
