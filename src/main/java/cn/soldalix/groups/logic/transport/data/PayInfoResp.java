/*
 * Models paid service replies: packages on sale, each with its apps and duration options stored as
 * JSON text, and an order the client fills and the server returns with its id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Paid app services of a group: the packages on sale (each with its apps and a JSON list of
 * duration options) and, for an order, the order placed for one package.
 */
public class PayInfoResp extends BaseResp {
    /**
     * Null unless the reply lists packages.
     */
    private List<PayPackage> packages;
    /**
     * The JSON name is order, while the getter is named getOrderInfo; only setOrder writes it.
     */
    private OrderInfo order;

    public List<PayPackage> getPackages() {
        return packages;
    }

    public OrderInfo getOrderInfo() {
        return order;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    /** A package on sale: its name, the apps it opens and its duration options as JSON. */
    public static class PayPackage {
        private Long id;
        private String name;
        /**
         * Kept as raw JSON text, so callers must parse it, for example into a list of TimeOption,
         * before reading labels or prices.
         */
        private String timeOptions;
        private List<AppItem> items;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** The duration options, a JSON list of {@link TimeOption}. */
        public String getTimeOptions() {
            return timeOptions;
        }

        public List<AppItem> getItems() {
            return items;
        }

        /** One app of a package, with its icon and a page describing it. */
        public static class AppItem {
            private String name;
            private String icon;
            private String url;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    /** A duration that can be bought: its label, price, length and whether it is on offer. */
    public static class TimeOption {
        /**
         * key and value are Integers, so each is null when the JSON omits it.
         */
        private Integer key;
        private String label;
        /**
         * Kept as a string, so no number format is forced on the price.
         */
        private String price;
        private Integer value;

        public Integer getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getPrice() {
            return price;
        }

        public Integer getValue() {
            return value;
        }
    }

    /** An order: who buys which package for whom and for how long; the server gives the id. */
    public static class OrderInfo {
        /**
         * Only a getter exists, so the id comes from the server's reply and is never set by the
         * client.
         */
        private Long orderId;
        private Long packageId;
        private Long userId;
        private Long groupId;
        private Long receiverId;
        /**
         * The client sets this and the other ids before sending; fields left unset stay null.
         */
        private Integer duration;

        public Long getOrderId() {
            return orderId;
        }

        public void setPackageId(Long packageId) {
            this.packageId = packageId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        public void setReceiverId(Long receiverId) {
            this.receiverId = receiverId;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }
    }
}
