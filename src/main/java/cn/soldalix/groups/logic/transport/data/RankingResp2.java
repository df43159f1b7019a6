/*
 * Carries one reply of the ranking requests, where only the lists that request fills are set: the
 * rank or praise rows in datas, the prize pools and the subscribers, plus a subscribe hint and
 * paging numbers. The nested classes describe each row kind, and PoolQuery is the body sent to ask
 * for pools. Every list getter returns the held list itself, so callers must check for null before
 * iterating.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 微作秀的排行/奖池/订阅/点赞列表的应答：一个应答类承载这几种列表，
 * 按请求不同只填其中一部分。
 */
@SuppressWarnings("unused")
public class RankingResp2 extends BaseResp {

    /** 排行榜或点赞列表的条目（点赞列表的条目即 Praise）。 */
    private List<RankItem> datas;

    /** 奖池列表。 */
    private List<PoolItem> pools;

    /** 订阅者列表。 */
    private List<SubscribeItem> subscribe;

    /** 订阅提示文字。 */
    private String hasSubscribe;

    /**
     * Integer, not int, so it stays null when the reply leaves it out; unboxing it without a check
     * throws NullPointerException.
     */
    private Integer hasNextPage;

    private Integer currentPage;

    /**
     * The rank list and the praise list both come back in datas; a RankItem is a Praise, so
     * the caller picks the element type it reads.
     */
    @SuppressWarnings("unchecked")
    public <T extends Praise> List<T> getDatas() {
        // The double cast compiles away, so no check runs here. The elements are RankItem objects,
        // so reading them as Praise or RankItem works, while any other Praise subtype throws
        // ClassCastException only when an element is taken.
        return (List<T>) (List<?>) datas;
    }

    public List<PoolItem> getPools() {
        return pools;
    }

    public List<SubscribeItem> getSubscribe() {
        return subscribe;
    }

    public String getHasSubscribe() {
        return hasSubscribe;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    /** 排行榜的一行。 */
    public static class RankItem extends Praise {
        private Integer rank;
        private String className;
        private String score;
        private List<String> medals;

        public Integer getRank() {
            return rank;
        }

        /**
         * userName is inherited from Praise; this getter only exposes it beside the rank fields.
         */
        public String getUserName() {
            return userName;
        }

        public String getClassName() {
            return className;
        }

        public String getScore() {
            return score;
        }

        public List<String> getMedals() {
            return medals;
        }
    }

    /** 奖池（按应用类型的排行）。 */
    public static class PoolItem {
        private Long categoryId;
        private String appType;
        private String parentAppType;
        private String appTypeName;
        private String avatar;
        /**
         * Held as text, like score in RankItem, so any numeric ordering has to parse it first.
         */
        private String ranking;
        private List<String> medals;

        public Long getCategoryId() {
            return categoryId;
        }

        public String getAppType() {
            return appType;
        }

        public String getParentAppType() {
            return parentAppType;
        }

        public String getAppTypeName() {
            return appTypeName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getRanking() {
            return ranking;
        }

        public List<String> getMedals() {
            return medals;
        }
    }

    /** 订阅者。 */
    public static class SubscribeItem {
        private Long id;
        private Long userId;
        private String groupId;
        private String name;
        private String status;
        private Integer isChild;

        public Long getId() {
            return id;
        }

        public Long getUserId() {
            return userId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public Integer getIsChild() {
            return isChild;
        }
    }

    /** 查询奖牌/奖池的请求体。 */
    public static class PoolQuery {
        /**
         * Both ids are strings here, while SubscribeItem carries userId as a Long.
         */
        private String userId;
        private String groupId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
