package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Getters expose the response directly; pools can be null.
 */
@SuppressWarnings("unused")
public class PoolList extends BaseResp{

    private String type;

    private List<PoolItem> pools;

    private String title;

    /** The day of week of the summary, as the server words it; may be absent. */
    private String dayOfWeek;

    public List<PoolItem> getPools() {
        return pools;
    }

    /** The same as {@link #getPools()}. */
    public List<PoolItem> getItems() {
        return pools;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @SuppressWarnings("unused")
    public static class PoolItem {
        private String categoryName;

        /**
         * Boxed Double; null when absent, so guard before unboxing into arithmetic.
         */
        private Double wipedAmount;

        private Long categoryId;

        public String getCategoryName() {
            return categoryName;
        }

        public Double getWipedAmount() {
            return wipedAmount;
        }

        /** The category's name, as the summary lists it. */
        public String getName() {
            return categoryName;
        }

        /** The amount of the category. */
        public Double getValue() {
            return wipedAmount;
        }
    }

}
