/*
 * Builds the sectioned approver list for document approval from a JSON array of persons. There is
 * one section per approval order, each made of a header (itemType 1), the persons with that order,
 * and an add-or-delete footer (itemType 3).
 */
package cn.soldalix.architecture.approval;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 文件审批
 */
@FragmentName("SelectDocumenApprovalPerFragment")
public class SelectDocumentApprovalPerFragment extends AbsSelectApprovalPerFragment {

    private List<GroupRelationInfo> approveItems;

    @Override
    protected List<GroupRelationInfo> loadItems(String json) {
        List<GroupRelationInfo> relationInfos = Utility.parseJsonList(json, GroupRelationInfo.class);
        approveItems = new ArrayList<>();

        // No persons still yields three empty sections.
        if (Utility.isEmpty((Collection<?>) relationInfos)) {
            addSection(approveItems, null, 1);
            addSection(approveItems, null, 2);
            addSection(approveItems, null, 3);
            return approveItems;
        }

        int maxSection = 1;
        for (GroupRelationInfo info : relationInfos) {
            Integer section = info.approveOrder;
            if (section > maxSection) {
                maxSection = section;
            }
        }
        // Sections run from 1 to the highest approveOrder, with a minimum of 3; orders 1 and 4
        // give four sections, where 2 and 3 hold only a header and footer. Persons with an order
        // below 1 are not placed.
        if (maxSection < 3) {
            maxSection = 3;
        }

        for (int i = 0; i < maxSection; i++) {
            int section = i + 1;
            // 分组头
            GroupRelationInfo p = new GroupRelationInfo();
            p.itemType = 1;
            p.approveOrder = section;
            approveItems.add(p);

            for (GroupRelationInfo person : relationInfos) {
                if (section == person.approveOrder) {
                    approveItems.add(person);
                }
            }

            // 分组尾(添加或删除)
            GroupRelationInfo footer = new GroupRelationInfo();
            footer.name = getString(R.string.approval_item_add_or_del);
            footer.itemType = 3;
            footer.approveOrder = section;
            approveItems.add(footer);
        }

        return approveItems;
    }

    @Override
    protected boolean isSectioned() {
        return true;
    }

    @Override
    protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        // Registers the layout for item type 3, the type given to every section footer above.
        adapter.addItemType2(3, R.layout.group_member_header_item);
    }
}
