/*
 * Report response whose lists also serve as rows of an expandable multi-type list. GroupCategory
 * and EducationGroup are top-level rows (item type 0, level 0) that expand into CategoryItem or
 * SchoolItem children (item type 1). Each row also acts as a key/value pair: the name is the key,
 * and for child rows the remark is the value. ResultSummary repeats both lists together with a
 * total score.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.base.BasePreferenceItem;
import cn.soldalix.groups.ui.base.KeyValueItem;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ReportData2 extends BaseResp {

    public String startDate;

    public String endDate;

    public List<GroupCategory> items;
    public List<EducationGroup> sgroups;
    public ResultSummary result;
    public String title;

    /**
     * Header row; its value is always null, so a key/value view shows only the name.
     */
    public static class GroupCategory extends AbstractExpandableItem<GroupCategory.CategoryItem> implements KeyValueItem,
            MultiItemEntity {
        public String groupId;
        public int id;
        /**
         * Children as they arrive in the JSON. The expandable base class keeps its own sub-item
         * list, so these must be added there before expanding the row shows them.
         */
        public List<CategoryItem> childs;
        public String name;
        public int sort;
        public String type;


        /**
         * 0 marks a header row and the children return 1, so a multi-type adapter can tell headers
         * from children.
         */
        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getValue() {
            return null;
        }

        /**
         * Child row keyed by name, with remark as its value.
         */
        public static class CategoryItem extends BasePreferenceItem implements MultiItemEntity {
            public String groupId;
            public Integer id;
            public int parentId;
            public int sort;
            public String remark;
            public String extension;
            public String value;
            public String name;
            public String type;

            @Override
            public int getItemType() {
                return 1;
            }

            @Override
            public String getKey() {
                return name;
            }

            @Override
            public String getValue() {
                return remark;
            }
        }

        /**
         * Level 0 for both header types, so each is a top-level expandable row.
         */
        @Override
        public int getLevel() {
            return 0;
        }
    }

    /**
     * Education-group header that expands into its schools; its value is always null, like
     * GroupCategory.
     */
    public static class EducationGroup extends
            AbstractExpandableItem<EducationGroup.SchoolItem> implements KeyValueItem,
            MultiItemEntity {

        public String name;
        public int eduId;
        public int id;
        /**
         * Like childs, these must be added as sub items before expanding shows them.
         */
        public List<SchoolItem> schools;

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getValue() {
            return null;
        }

        public static class SchoolItem extends BasePreferenceItem implements
                MultiItemEntity {
            public Integer id;
            public String groupId;
            public int schoolId;
            public String schoolName;
            public int supGroupId;
            public String remark;

            @Override
            public int getItemType() {
                return 1;
            }

            /**
             * Keyed by school name, with the remark as value.
             */
            @Override
            public String getKey() {
                return schoolName;
            }

            @Override
            public String getValue() {
                return remark;
            }
        }

        @Override
        public int getLevel() {
            return 0;
        }
    }

    /**
     * Totals block; totalScore is text, so it must be parsed before any arithmetic.
     */
    public static class ResultSummary {
        public List<GroupCategory> items;
        public List<EducationGroup> sgroups;
        public String totalScore;
    }
}
