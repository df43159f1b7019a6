/*
 * Wraps one DormitoryInfo for an expandable adapter. getLevel gives the node's depth, and
 * getItemType gives its view type, read live from the info. Level starts at 0 until setLevel
 * changes it.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the dormitory picker's expandable list: a building header (level 0, its dormitories as
 * sub items) or a dormitory (level 1). Its view type is the dormitory info's type (1 header,
 * 0 dormitory).
 */
public class DormitoryNode extends AbstractExpandableItem<DormitoryNode> implements MultiItemEntity {

    public final DormitoryListResp.DormitoryBuilding.DormitoryInfo dormitoryInfo;
    private int level;

    public DormitoryNode(DormitoryListResp.DormitoryBuilding.DormitoryInfo dormitoryInfo) {
        this.dormitoryInfo = dormitoryInfo;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getItemType() {
        // No copy of the type is kept, so a later setType on the info changes this node's view
        // type. A null info throws here.
        return dormitoryInfo.getType();
    }
}
