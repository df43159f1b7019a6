/*
 * Holds a scheme as a tree of SchemeItem sections and items. The same class serves as list rows
 * through MultiItemEntity and passes between screens as JSON through toJson and fromJson.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * A CRM product scheme: one prototype per product type, each holding the items of that type.
 */
public class SchemeResp extends BaseResp {

    /** The sections, one per product type; their children are the items of the type. */
    public List<SchemeItem> prototypes;

    /**
     * A scheme section or item. The screen also uses it as a list row; itemLayoutType picks the
     * row kind there and is not sent.
     */
    public static class SchemeItem implements MultiItemEntity {
        public Long id;
        public String type;
        public String typeName;
        public String title;
        /**
         * Primitive int, so an item without a sort reads as 0.
         */
        public int sort;
        public List<SchemeItem> children;
        public List<CategoryResp.Category> categoryRelations;
        /**
         * transient, so with Gson's default exclusions it is dropped by toJson and reads 0 after
         * fromJson; set it again on each parsed item.
         */
        public transient int itemLayoutType;

        @Override
        public int getItemType() {
            // MultiItemEntity adapters choose the row layout by this value.
            return itemLayoutType;
        }

        /** Returns null if serialization fails. */
        public String toJson() {
            try {
                return GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /** Returns null for empty or malformed JSON. */
        public static SchemeItem fromJson(String json) {
            try {
                // Any exception is printed and swallowed; a null json also gives null rather than
                // an exception, because Gson returns null for null input.
                return GsonUtil.getGson().fromJson(json, SchemeItem.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
