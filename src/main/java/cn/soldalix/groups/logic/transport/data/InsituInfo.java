/*
 * Models the institutional info exchange: projects list named field groups, items are a project's
 * fields with options and saved answers, and results carry the answers sent back.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Institutional information ("机构信息") of a school: its projects (request 1326), the fields
 * (items) of a project with the school's saved answers, an item being added or edited, and the
 * answers sent back. Field types: "1" a choice among options, "5" and others free text.
 */
public class InsituInfo extends BaseResp {

    /** Whether the user may add and edit projects' fields. */
    public boolean editAble;
    /**
     * Only the fields a given reply fills are set; the rest stay null.
     */
    public List<InsituProject> projects;
    public List<InsituItem> items;
    /** The item added or edited. */
    public InsituItem item;
    /** The answers submitted. */
    public List<InsituResult> results;

    /** A project: a named group of fields. */
    public static class InsituProject {
        /**
         * Integer here, and InsituItem.projectId and InsituResult.projectId point back to it.
         */
        public Integer id;
        public String name;
        /** How many fields the project has. */
        public Integer childCount;
    }

    /** A field of a project, with its options (for type "1") and the saved answer. */
    public static class InsituItem {
        /**
         * Long, the same type as InsituResult.itemId, which refers to it.
         */
        public Long id;
        public Integer projectId;
        public String name;
        /**
         * Decides the input: "1" answers by an option id, the other types by content text.
         */
        public String type;
        public String typeName;
        public String description;
        public String remark;
        /** 1 when an answer is required. */
        public int isRequired;
        public List<ItemOption> options;
        /**
         * Null when the reply has no saved answer for the field.
         */
        public ItemResult result;

        /** One choice of a type "1" field. */
        public static class ItemOption {
            public Long id;
            public String content;
        }

        /** The answer saved for the field. */
        public static class ItemResult {
            public Long id;
            /**
             * Set for choice fields; text fields carry their answer in content instead.
             */
            public Long optionId;
            public String content;
        }
    }

    /** An answer to send: the field, its project and school, the text and the chosen option. */
    public static class InsituResult {
        /**
         * The saved answer's id, as in ItemResult.id.
         */
        public Long id;
        public String schoolId;
        public Integer projectId;
        public Long itemId;
        public String itemType;
        /**
         * Filled for type "1" answers, while text types send content.
         */
        public Long optionId;
        public String content;
    }
}
