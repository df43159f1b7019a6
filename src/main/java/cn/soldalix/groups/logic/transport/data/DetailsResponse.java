/*
 * Models a detail response as a list of ItemGroup entries, each holding an id, name, an items list
 * and a childs list of DetailItem, plus a separate flat ItemResult shape. DetailItem parses and
 * serializes itself through the shared Gson, logging a parse failure to FileLogger and returning
 * null. Four DetailItem getters return the same remark message under different names.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

public class DetailsResponse extends BaseResp {

    public static class DetailItem {

        /**
         * Primitive, so it reads 0 when absent; setId fills it from text.
         */
        private int id;
        private boolean isParent;
        private Integer itemId;
        private String itemName;
        Message remark;
        /**
         * Stays "1" when the JSON omits the key and setResult is never called, because Gson keeps
         * the field initializer.
         */
        private String result = "1";


        /**
         * On any exception logs it with an empty tag and returns null; Gson also returns null
         * without logging for null or empty json.
         */
        public static DetailItem parse(String json) {
            DetailItem item = null;
            try {
                item = GsonUtil.getGson().fromJson(json, DetailItem.class);
            } catch (Exception e) {
                FileLogger.logError("", "fromJson error", e);

            }
            return item;
        }

        public Message getRemark() {
            return remark;
        }

        /** The message attached to the item (its remark). */
        public Message getMessage() {
            return remark;
        }

        /** The message the item's result links to (its remark). */
        public Message getLinkedMessage() {
            return remark;
        }

        /** Sets the id from its text form (a group header takes its group's id). */
        public void setId(String id) {
            // Integer.parseInt throws NumberFormatException on null or non-numeric text: "12"
            // stores 12, while "12a" throws.
            this.id = Integer.parseInt(id);
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setParent(boolean parent) {
            isParent = parent;
        }

        public int getId() {
            return id;
        }

        public void setResult(String result) {
            this.result = result;
        }

        /**
         * Unboxes itemId, so it throws NullPointerException if itemId was neither set nor parsed.
         */
        public int getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public String getResult() {
            return result;
        }

        public boolean isParent() {
            return isParent;
        }

        public Message getRemarkMessage() {
            return remark;
        }

        public String toJson() {
            return  GsonUtil.getGson().toJson(this);
        }
    }

    public List<ItemGroup> getDetails() {
        return details;
    }

    private List<ItemGroup> details;

    public static class ItemResult {

        public Integer itemId;
        public String placeId;
        public String result;
        public int id;
    }

    /**
     * Non-static inner class; getChilds and getItems each return the stored list reference, not a
     * copy.
     */
    public class ItemGroup {

        private int itemId;
        private String itemName;
        private List<DetailItem> childs;

        public int getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public List<DetailItem> getChilds() {
            return childs;
        }

    /**
     * Kept as text, unlike DetailItem's numeric id.
     */
    private String id;
    private java.util.List<cn.soldalix.groups.logic.transport.data.DetailsResponse.DetailItem> items;
    private String name;

    public String getId() {
        return id;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.DetailsResponse.DetailItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }
}


}
