/*
 * Shows a checkable, expandable list of display-range groups, child items and section titles. Type
 * 0 rows are DisplayRangeGroup entries with a checkbox and an expand arrow, type 1 rows are
 * DisplayRangeItem children, and type 2 rows are DisplayRangeSection headers. Clicking a group
 * checks or unchecks its children, or every group when it is the childless first entry; clicking a
 * child recomputes its group's check. Both paths then run updateParentChecked, so the first entry
 * mirrors the other groups, and redraw the whole list. Expansion uses the base adapter's expand
 * and collapse, which insert or remove a group's sub items in the data list.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DisplayRangeGroup;
import cn.soldalix.groups.logic.transport.data.DisplayRangeItem;
import cn.soldalix.groups.logic.transport.data.DisplayRangeSection;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class DisplayRangeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public DisplayRangeAdapter(List<MultiItemEntity> data) {
        super(data);
        // Each entity's getItemType has to return one of these view types, or the casts in convert
        // fail.
        addItemType(0, R.layout.select_list_item_b);
        addItemType(1, R.layout.select_list_item);
        addItemType(2, R.layout.list_section_item_with_text);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int viewType = helper.getItemViewType();
        if (viewType == 0) {
            DisplayRangeGroup data = (DisplayRangeGroup) item;
            helper.setText(R.id.key, data.getTitle());
            helper.setChecked(R.id.checkbox, data.isChecked());
            FrameLayout layout = (FrameLayout) helper.getView(R.id.arrow_root);
            ImageView arrow = (ImageView) helper.getView(R.id.arrow);
            // The arrow points down while expanded and right while collapsed, and it is hidden
            // when the group has no children.
            if (data.isExpanded()) {
                arrow.setImageResource(R.drawable.ic_down_arrow);
            } else {
                arrow.setImageResource(R.drawable.ic_right_arrow);
            }

            List<DisplayRangeItem> subItems = data.getSubItems();
            if (Utility.isEmpty(subItems)) {
                arrow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.VISIBLE);
            }

            // Tapping the arrow area only toggles expansion; the row click below handles checking.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expanded = data.isExpanded();
                    // The position is read at click time because expanding or collapsing other
                    // groups shifts it.
                    int position = helper.getAdapterPosition();
                    if (expanded) {
                        collapse(position);
                    } else {
                        expand(position);
                    }
                }
            });

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = helper.getAdapterPosition();
                    // The toggle applies to the group and its children together; a collapsed group
                    // is then expanded so the change is visible.
                    if (data.isChecked()) {
                        data.setChecked(false);
                        setGroupChecked(data, false);
                    } else {
                        data.setChecked(true);
                        setGroupChecked(data, true);
                    }
                    if (!data.isExpanded()) {
                        expand(position);
                    }
                    updateParentChecked();
                    notifyDataSetChanged();
                }
            });

        }else if (1 == viewType) {
            DisplayRangeItem data = (DisplayRangeItem) item;
            helper.setText(R.id.text, data.getTitle());
            helper.setChecked(R.id.checkbox, data.isChecked());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.isChecked()) {
                        data.setChecked(false);
                    } else {
                        data.setChecked(true);
                    }
                    // getParentPosition finds the owning group in the data list, and the group
                    // becomes checked only when all its children are. With three children of which
                    // two are checked, the group stays unchecked until the third is ticked.
                    int parentPosition = getParentPosition(data);
                    DisplayRangeGroup parent = (DisplayRangeGroup) getData().get(parentPosition);
                    if (isAllChildrenChecked(parent)) {
                        parent.setChecked(true);
                    } else {
                        parent.setChecked(false);
                    }
                    updateParentChecked();
                    notifyDataSetChanged();
                }
            });
        } else if (2 == viewType) {
            DisplayRangeSection data = (DisplayRangeSection) item;
            helper.setText(R.id.section_title, data.getTitle());
        }
    }

    /**
     * Sets the check state below a group; callers change the group's own flag first.
     */
    private void setGroupChecked(DisplayRangeGroup group, boolean checked) {
        List<MultiItemEntity> data = getData();
        if (Utility.isEmpty(data)) {
            return;
        }

        int index = getData().indexOf(group);
        List<DisplayRangeItem> subItems = group.getSubItems();
        // A childless first group acts as "select all" for every group except the organization one.
        if (index == 0 && Utility.isEmpty(subItems)) {
            // The loop also passes the first group itself and sets it again to the same value; a
            // group without children only gets its own flag.
            for (MultiItemEntity childMultiItemEntityGroup : data) {
                if (childMultiItemEntityGroup instanceof DisplayRangeGroup) {
                    DisplayRangeGroup childGroup = (DisplayRangeGroup) childMultiItemEntityGroup;
                    String id = childGroup.getId();
                    // The organization group is left untouched, so select-all neither checks nor
                    // unchecks it.
                    if (id.equals("id_organization")) {
                        continue;
                    }

                    childGroup.setChecked(checked);
                    List<DisplayRangeItem> subItemChildren = childGroup.getSubItems();
                    if (Utility.isEmpty(subItemChildren)) {
                        continue;
                    }

                    for (DisplayRangeItem childItem : subItemChildren) {
                        childItem.setChecked(checked);
                    }
                }
            }
        } else {
            // For any other group only its own children change; a childless one needs nothing
            // more.
            if (Utility.isEmpty(subItems)) {
                return;
            }

            for (DisplayRangeItem subItem : subItems) {
                subItem.setChecked(checked);
            }
        }
    }

    private boolean isAllChildrenChecked(DisplayRangeGroup group) {
        List<DisplayRangeItem> subItems = group.getSubItems();
        // A group without children counts as fully checked.
        if (Utility.isEmpty(subItems)) {
            return true;
        }

        boolean checked = true;
        for (DisplayRangeItem subItem : subItems) {
            if (subItem.isChecked() == false) {
                checked = false;
                break;
            }
        }
        return checked;
    }

    // The first entry is checked only while every other group is checked.
    private void updateParentChecked() {
        List<MultiItemEntity> data = getData();
        boolean checked = true;
        // The scan starts after the first entry, looks only at group rows and skips child and
        // section rows; the first unchecked group ends it. Unlike setGroupChecked, this scan
        // includes the organization group, so the first entry stays unchecked while that group is
        // unchecked. With no groups after the first entry, the result stays true.
        for (int i = 1; i < data.size(); i++) {
            MultiItemEntity multiItemEntity = data.get(i);
            if (multiItemEntity instanceof DisplayRangeGroup) {
                DisplayRangeGroup group = (DisplayRangeGroup) multiItemEntity;
                checked = group.isChecked();
                if (!checked) {
                    break;
                }
            }
        }

        // The result is written only if the first entry is a group.
        MultiItemEntity multiItemEntity = data.get(0);
        if (multiItemEntity instanceof DisplayRangeGroup) {
            DisplayRangeGroup group = (DisplayRangeGroup) multiItemEntity;
            group.setChecked(checked);
        }
    }
}
