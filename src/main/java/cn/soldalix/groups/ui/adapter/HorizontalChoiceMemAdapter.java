/*
 * Extends the section-and-content grid adapter with add and delete button items (types 4 and 5)
 * and a delete mode kept in each cell's mode field. convertContent shows the delete badge on
 * ordinary cells whose mode is 5 and draws the two button items itself. toggleDeleteMode flips the
 * mode of one section's cells and refreshes that range.
 */
package cn.soldalix.groups.ui.adapter;

import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ScheduleDays;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class HorizontalChoiceMemAdapter<T extends MultiItemEntity> extends RVSectionAndContentAdapter {

    public HorizontalChoiceMemAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
        // 4: 添加按钮项, 5: 删除按钮项
        addItemType2(4, R.layout.members_grid_item_del);

        addItemType2(5, R.layout.members_grid_item_del);
    }

    @Override
    protected void convertContent(BaseRVHolderWrapper helper, MultiItemEntity item) {

        ScheduleDays.ScheduleCell grid = (ScheduleDays.ScheduleCell) item;
        // The view type, not the cell data, decides which branch below draws the row.
        int imageIndex = helper.getItemViewType();



        final ImageView deleteIcon = (ImageView) helper.getView(R.id
                .delete);

        final int mode = NumberUtils.unboxInteger(grid.mode).intValue();

        if (5 == mode && deleteIcon != null) {
            // 处于删除态时设置删除图标并响应点击
            deleteIcon.setImageResource(R.drawable.ic_grid_item_delete);
            helper.addOnClickListener(R.id.delete);
        }

        if (deleteIcon != null) {
            // 删除图标只在删除态且非添加、删除按钮项时显示
            helper.setVisible(R.id.delete, (5 == mode)
                    && (imageIndex != 4)
                    && (imageIndex != 5));
        }


        switch (imageIndex) {
            case 1:
            case 0:
                // Section heads (1) and content cells (0) go to the parent's listener-based
                // binding.
                super.convertContent(helper, (T) item);
                break;

            case 4:
                helper.setImageResource(R.id.icon, R.drawable.ic_grid_add);
                break;

            case 5:
                helper.setImageResource(R.id.icon, R.drawable.ic_grid_del);
                break;
        }
    }

    public void toggleDeleteMode(List<ScheduleDays.ScheduleCell> allBeanList, ScheduleDays.ScheduleCell grid, int position) {

        if (!Utility.isEmpty(allBeanList)) {

            // A cell in mode 4 switches to 5; any other mode switches to 4.
            int targetMode = grid.mode == 4
                    ? 5
                    : 4;

            // 从当前位置向前切换各项模式，直到遇到分组头为止
            for (int i = position; i >= 0; i--) {
                // Example: position 7 with its section head at 3 sets cells 7, 6, 5, 4 and 3, then
                // refreshes the 5 rows starting at 3.
                ScheduleDays.ScheduleCell tempGrid = allBeanList.get(i);
                tempGrid.mode = targetMode;
                if (tempGrid != null && tempGrid.itemType != null && 1 == tempGrid.itemType) {
                    grid.mode = targetMode;
                    // Count is position - i + 1, so the item at position itself is inside the
                    // refreshed range.
                    notifyItemRangeChanged(i, position - i + 1);
                    return;
                }
            }
        }
    }
}
