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

    public List<PoolItem> getPools() {
        return pools;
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
    }

}
