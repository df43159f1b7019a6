/*
 * Holds the options of one category as a list. Options and evaluation items both report an
 * itemType, so a multi-type list adapter can pick a row layout for each.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Options the maintenance work-order screens load by category code (quote approval choices,
 * cancel reasons, service and worker ratings): each option has a code and name, and a rating
 * option lists, under its star count's code, the evaluation items shown for that rating.
 */
public class ApprovalListResponse extends BaseResp {

    public List<ApprovalOption> data;

    /** One option of a category. */
    public static class ApprovalOption implements MultiItemEntity {
        /** 1 for a section (divider) row of the list. */
        public int itemType;
        public String id;
        public String code;
        public String name;
        /** For a rating option: the evaluation items offered at that rating. */
        public List<EvaluateItem> childenCategorys;

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * A row of the acceptance check: a rating row (itemType 111, value = stars) or a reason row
     * (type "238") the user may tick.
     */
    public static class EvaluateItem implements MultiItemEntity {
        /**
         * Defaults to 0 when not set, and 0 is neither of the two row kinds.
         */
        public int itemType;
        public String id;
        public String code;
        public String name;
        public String type;
        /**
         * A float, so a star count such as 3.5 is kept exactly.
         */
        public float value;

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
