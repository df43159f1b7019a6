/*
 * Shows the work message list inherited from SearchMessageFragment and adds a filter by status.
 * onCreate builds three fixed filter options, and the right title button opens a popup of them.
 * Picking an option sets status, updates the subtitle, deletes the stored rows, writes the status
 * into the current request params and loads messages again. onActivityCreated takes the starting
 * status from the search options it was given.
 */
package cn.soldalix.groups.ui.publish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作消息列表，可按完成状态筛选
 */
@FragmentName("WorkMessageListFragment")
public class WorkMessageListFragment extends SearchMessageFragment {

    /**
     * The three fixed options built in onCreate. The status of the picked option is what gets
     * written into the request params.
     */
    private List<CategoryResp.Category> categories;
    private OptionsDialog popupMenu;
    /**
     * The current filter. null means no status filter, which matches the "all" option.
     */
    private String status = null;

    /**
     * The dialog and its listener are created once and then reused. The items are rebuilt on every
     * open and leave out the option whose status equals the current one. For example, with status
     * "4" the menu holds "all" and "completed" at indices 0 and 1. Nothing happens while the
     * dialog is already showing.
     */
    private void inflateRecycleView() {
        if (categories != null && !categories.isEmpty()) {
            if (popupMenu == null || !popupMenu.isShowing()) {
                if (popupMenu == null) {
                    popupMenu = new OptionsDialog(getActivity());
                    popupMenu.setItemListener(new OptionsDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                            CategoryResp.Category category = (CategoryResp.Category)item.getData();
                            if(category != null) {
                                status = category.getStatus();

                                UIAction.setSubTitleText(WorkMessageListFragment.this, StringUtils.nullToEmpty(category.getName()));

                                // Rows under the content URI are deleted before the reload, so
                                // messages fetched under the previous filter are not shown
                                // alongside the new ones.
                                getActivity().getContentResolver().delete(getContentUri(), null, null);

                                JsonObject filterJson = currentMessage2.getParams();
                                // The "all" option has a null status, which removes the key so the
                                // request goes out without a status filter.
                                if (StringUtils.isEmpty(status)) {
                                    filterJson.remove("status");
                                } else {
                                    filterJson.addProperty("status", status);
                                }

                                loadOlderMessages2();
                            }
                        }
                    });

                }
                popupMenu.recycleItems();
                int i = 0;
                for(CategoryResp.Category category : categories) {
                    if(!StringUtils.nullSafeEquals(category.getStatus(), status)) {
                        popupMenu.addItemWithData(i, category.getName(), category);
                        i++;
                    }
                }

                popupMenu.show();
            }
        }
    }

    private void addNotifyEntryHeader() {
        categories = new ArrayList<>();

        // Builds ids 1 to 3: "all" with a null status, "completed" with "8" and "uncompleted" with
        // "4".
        for (int i = 0; i < 3; i++) {
            CategoryResp.Category category = new CategoryResp.Category();
            category.setId(i + 1L);
            if(i == 0) {
                category.setName(getString(R.string.all));
                category.setStatus(null);
            } else if (i == 1) {
                category.setName(getString(R.string.menu_item_completed));
                category.setStatus("8");
            } else if (i == 2) {
                category.setName(getString(R.string.menu_item_un_completed));
                category.setStatus("4");
            }
            categories.add(category);
        }
    }

    @Override
    protected int getRole() {
        return 9;
    }

    @Override
    protected void setupShareEntry(View shareEntry) {
        if (shareEntry != null) {
            UIAction.setEmptyTextRes(shareEntry, R.string.empty_list);
        }
    }

    @Override
    protected void bindFooterView(ArrayList<Message2> list, View footerView) {
        // A null or empty page hides the list and shows the footer as the empty state. Any rows
        // reverse that.
        if (list == null || list.isEmpty()) {
            ViewUtil.hide(getRefreshList());
            if (footerView != null) {
                ViewUtil.show(footerView);
            }
        } else {
            ViewUtil.show(getRefreshList());
            if (footerView != null) {
                ViewUtil.hide(footerView);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(searchOptions != null) {
            status = searchOptions.getStatus();
            // Only status "4" gets the uncompleted subtitle. Any other value, null included, shows
            // the "all" label.
            if(status != null && status.equals("4")) {
                UIAction.setSubTitleText(WorkMessageListFragment.this, getString(R.string.menu_item_un_completed));
            } else {
                UIAction.setSubTitleText(WorkMessageListFragment.this, getString(R.string.all));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            inflateRecycleView();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNotifyEntryHeader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is released along with the view and rebuilt on the next open, so it does not
        // outlive this view.
        if (popupMenu != null) {
            popupMenu.clear();
            popupMenu = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the button that onClick routes to the filter popup.
        UIAction.setRightImageButton(view, R.drawable.ic_more, this);
    }

}
