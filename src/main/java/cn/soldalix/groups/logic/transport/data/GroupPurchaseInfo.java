/*
 * Response carrying one group-purchase push, of which callers can read only the goods list. Each
 * goods entry exposes its display and pricing fields and can serialize itself back to JSON. The
 * push's content, timestamps and counts stay private, with no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

@SuppressWarnings("unused")
public class GroupPurchaseInfo extends  BaseResp {
    private GroupPurchasePush groupPurchasePush;

    public GroupPurchasePush getGroupPurchasePush() {
        return groupPurchasePush;
    }

    /**
     * The counts are primitive ints, so goodsCount, cartRecordCount and schoolCount read as 0
     * rather than null when the JSON leaves them out.
     */
    public static class GroupPurchasePush {
        private int id;
        private String status;
        private List<GroupPurchaseGoods> goods;
        private String content;
        private String createTime;
        private String modifyTime;
        private int goodsCount;
        private int cartRecordCount;
        private int schoolCount;

        public List<GroupPurchaseGoods> getGoods() {
            return goods;
        }

        /**
         * Each field mirrors one goods entry of the push. Price is a double and threshold an int,
         * so both read as 0 when absent, and no absent value can be told apart from a real zero.
         */
        public static class GroupPurchaseGoods {
            private int id;
            private int categoryId;
            private String categoryName;
            private String name;
            private String logo;
            private String type;
            private double price;
            private int threshold;
            private String status;
            private String expireTime;
            private String description;
            private String createTime;
            private String modifyTime;
            private int participantNumber;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public String getType() {
                return type;
            }

            public double getPrice() {
                return price;
            }

            public int getThreshold() {
                return threshold;
            }

            /**
             * Serializes this entry alone with the shared Gson. On any exception the trace is
             * printed and null is returned, so callers must check for null before sending it on.
             */
            public String toJsonString() {
                String jsonString;
                try {
                    jsonString = GsonUtil.getGson().toJson(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonString = null;
                }
                return jsonString;
            }
        }
    }
}
