/*
 * Prize list response that also carries the user's score totals. Each prize exposes its name,
 * logo, stock count, integral cost and expiry date through getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 奖品列表
 */
public class PrizeListResult extends BaseResp {

    private List<Prize> prizes;

    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * Non-static inner class. Its id is boxed, while count and integral are ints and read as 0
     * when absent.
     */
    public class Prize {
        private Long id;

        private String groupId;

        private String name;

        private String logo;

        private int count;

        private int integral;

        private String status;

        private String expireDate;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIntegral() {
            return integral;
        }

        public int getCount() {
            return count;
        }

        public String getLogo() {
            return logo;
        }

        public String getExpireDate() {
            return expireDate;
        }
    }

    public UserScore userScore;

    /**
     * Score totals are kept as strings, so callers must parse them before doing arithmetic.
     */
    public static class UserScore {
        public String totalScore;
        public String changeScore;
        public String remainScore;
    }
}
