/*
 * Shows a checkable clothing list for one publish id and submits the selected items. onViewCreated
 * builds a select-all header, onActivityCreated requests the list, and handleResponse shows the
 * first group's items after dropping those with status "6". selectedIds is shared by the header
 * click, row taps and convert, which draws each row's tick from it. The left-button callback turns
 * the selection into submit items, and a successful submit closes the fragment.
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
import cn.soldalix.groups.logic.ClothingConfirmRequest;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingList.ClothingSubmitItem;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingListData;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingListData.ClothingGroup;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingListData.ClothingGroup.ClothingItem;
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
 * 服装订购确认
 */
@FragmentName("ClothingConfirmFragment")
public class ClothingConfirmFragment extends BaseListFragment<ClothingItem> {

    /**
     * Student whose clothing is loaded; when empty the current user's id is used instead.
     */
    @SimpleAutowire(value = "userId")
    private String mStudentId;

    /**
     * Submit target when non-empty; otherwise the current user's id is sent.
     */
    @SimpleAutowire(value = "teacherId")
    private String mTeacherId;

    /**
     * Parsed with Long.parseLong at submit time, so it must be numeric there or
     * NumberFormatException is thrown.
     */
    @SimpleAutowire(value = "publishId")
    private String mPublishId;

    private List<ClothingItem> allItems;
    private CheckBox selectAllBox;
    /**
     * Selected ids; null and empty both mean no selection.
     */
    private List<Long> selectedIds;
    private View headerView;

    @Override
    protected void handleResponse(Response response) {
        // The list response is cast to ClothingListData and the submit response to CommonResp;
        // missing data or a code other than 1 goes to the error handler. Only other request ids
        // reach the base handler.
        switch (response.getRequestInfo().getRequestId()) {
            case 151553: {
                ClothingListData clothingListData = (ClothingListData) response.getData();
                if (clothingListData == null || clothingListData.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }
                List<ClothingGroup> clothingGroups = clothingListData.getGroups();
                // With no groups the adapter keeps whatever it had; only group 0 is ever shown, so
                // items in later groups never appear.
                if (clothingGroups == null || clothingGroups.isEmpty()) {
                    return;
                }
                showItems(clothingGroups.get(0).getItems());
                break;
            }
            case 151554: {
                CommonResp commonResp = (CommonResp) response.getData();
                if (commonResp == null || commonResp.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }
                // Success closes the fragment; no result Intent is set here.
                closeFragment();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Drops status "6", the value this screen submits, so ordered items disappear on reload; e.g.
     * statuses 6, 6, 3 leave one row. A null list throws in the loop.
     */
    private void showItems(List<ClothingItem> list) {
        List<ClothingItem> filterItems = new ArrayList<>();
        for (ClothingItem item : list) {
            String status = item.getStatus();
            // 状态为 "6" 的条目不再显示
            if ("6".equals(status)) {
                continue;
            }
            filterItems.add(item);
        }
        mAdapter.setNewData(filterItems);
        this.allItems = filterItems;
    }

    @Override
    protected void onLeftButtonClick(View view, int userIndex) {
        super.onLeftButtonClick(view, userIndex);
        if (selectedIds == null || selectedIds.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.clothing_list_title)));
            return;
        }

        List<ClothingSubmitItem> submitItems = new ArrayList<>();
        // Each submit item carries only the clothing id, the publish id and status "6"; the target
        // user travels with the request instead.
        for (Long id : selectedIds) {
            ClothingSubmitItem item = new ClothingSubmitItem();
            item.setClothingId(id);
            item.setPublishId(Long.parseLong(mPublishId));
            item.setStatus("6");
            submitItems.add(item);
        }

        showLoading(R.string.submitting_data);

        // Teacher id first, falling back to the current user when empty.
        String targetId = mTeacherId;
        if (StringUtils.isEmpty(targetId)) {
            targetId = getUserId();
        }

        ClothingConfirmRequest request = new ClothingConfirmRequest(getAppContext());
        request.confirmClothing(submitItems, targetId, getResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is fetched for the student id when given, else for the current user; the views
        // bound in onViewCreated already exist at this point.
        String targetId = getUserId();
        if (!StringUtils.isEmpty(mStudentId)) {
            targetId = mStudentId;
        }

        ClothingConfirmRequest request = new ClothingConfirmRequest(getAppContext());
        request.loadClothing(mPublishId, targetId, getResponseListener());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group) {
            // 全选 / 取消全选
            if (selectedIds == null || !selectAllBox.isChecked()) {
                if (allItems == null || allItems.isEmpty()) {
                    return;
                }
                selectedIds = new ArrayList<>();
                for (ClothingItem item : allItems) {
                    // Duplicate ids collapse to one entry, so with duplicates the selection count
                    // can never equal allItems.size() in onItemClick.
                    if (selectedIds.contains(item.getId())) {
                        continue;
                    }
                    selectedIds.add(item.getId());
                }
                selectAllBox.setChecked(true);
            } else {
                selectedIds.clear();
                selectedIds = null;
                selectAllBox.setChecked(false);
            }

            // Rebinds all rows so convert redraws their ticks.
            mAdapter.notifyDataSetChanged();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.clothing_order_title);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // Header row: the group view gets the click, the checkbox mirrors the selection and the
        // key shows the list title.
        headerView = addHeader(R.layout.pref_item_with_check);
        headerView.findViewById(R.id.group).setOnClickListener(this);
        selectAllBox = (CheckBox) headerView.findViewById(R.id.checkbox);

        TextView key = (TextView) headerView.findViewById(R.id.key);
        key.setText(R.string.clothing_list_title);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        super.onItemClick(adapter, view, i);
        Object obj = adapter.getItem(i);
        ClothingItem item = (ClothingItem) obj;
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        Long id = item.getId();
        // Items without an id cannot be selected. The list is still created empty.
        if (id == null) {
            return;
        }
        // id is a Long, so remove(Object) drops the value rather than an index.
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        mAdapter.notifyDataSetChanged();
        // Ticked when the selection count equals the shown count, e.g. 4 of 4; a tap on a row
        // without an id returns earlier and leaves the box as it was.
        selectAllBox.setChecked(selectedIds.size() == allItems.size());
    }

    /**
     * The first argument fills the slot where ArticlesConfirmFragment puts its publish id,
     * followed by student and parent ids.
     */
    public static Intent newIntent(Context context, String classifyId, String stuId, String parentId) {
        Intent intent = BaseFragment2.createActivityIntent(context, ClothingConfirmFragment.class);
        IntentExtras.put(intent, ClothingConfirmFragment.class, classifyId, stuId, parentId);
        return intent;
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.clothing_list_item;
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, ClothingItem item) {
        super.convert(holder, item);
        ImageView imageView = (ImageView) holder.getView(com.huawei.hms.R.id.icon);
        ImageLoader.loadImage(getActivity(), imageView, item.getImageUrl());

        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));

        // The subjects label is hidden but still gets this fragment as listener and the item as
        // tag; a click on it reaches onClick, which passes any id other than group to super.
        TextView subjects = (TextView) holder.getView(R.id.subjects);
        subjects.setOnClickListener(this);
        subjects.setTag(item);
        subjects.setVisibility(View.GONE);

        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);

        // Set on every bind because rows are recycled; a null selection leaves every row unticked.
        boolean isChecked = selectedIds != null && selectedIds.contains(item.getId());
        checkBox.setChecked(isChecked);
        checkBox.setVisibility(View.VISIBLE);
    }
}
