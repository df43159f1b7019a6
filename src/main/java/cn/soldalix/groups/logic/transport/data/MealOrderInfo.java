/*
 * Meal-ordering response carrying order and pay flags, an order limit, table data and the cookbook
 * list. Nested types describe quotas, cookbook details and per-dish booking counts. CookbookDetail
 * can also be parsed on its own from a JSON string.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

@SuppressWarnings("unused")
public class MealOrderInfo extends BaseResp {
    public String infoMessage;
    //是否允许订购
    Integer isAllowOrder;
    Integer orderLimit;
    //是否允许支付
    Integer isAllowPay;
    private TableInfo table;

    private List<CookbookItem> cookbooks;

    public Integer getIsAllowOrder() {
        return isAllowOrder;
    }

    public Integer getOrderLimit() {
        return orderLimit;
    }

    public List<CookbookItem> getCookbooks() {
        return cookbooks;
    }

    public static class TableInfo {
        private List<String> tableTitle;
        private List<Object> cookbooks;
        private List<Object> foods;
        private Integer isAllowOrder;
        private Integer isManager;
    }

    public static class MealQuota {
        public int limitPerPerson;
        public int totalCount;
        public int payCount;
        public int restCount;
    }

    /**
     * Counts, ids and price are primitives, so any value missing from the JSON reads as 0.
     */
    public static class CookbookItem {
        public String name;
        public long id;
        public int count;
        public long mealTimeld;
        public String weekDate;
        public float totalPrice;
        public int localCount;
    }

    public static class CookbookDetail {
        private Long id;
        private String name;
        private List<Object> foods;
        private Float totalPrice;
        private String parentName;

        public Long getId() {
            return id;
        }

        /**
         * Returns null when the string cannot be parsed, printing the trace first, so callers must
         * check for null.
         */
        public static CookbookDetail parse(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, CookbookDetail.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * How many of a dish can be ordered: the total, the rest, and the limit per person (-1 for
     * no limit).
     */
    public static class BookDinnerInfo {
        public int totalCount;
        public int restCount;
        public int limitPerPerson;
    }
}
