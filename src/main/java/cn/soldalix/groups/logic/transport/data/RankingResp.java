/*
 * Ranking response with two kinds of user lists: users and rankUsers hold RankUser values, and
 * userIntegrals holds UserIntegral values. It also carries url, reportUrl, resultEvaluate and
 * summary strings, all read through getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 *  评分审核
 *
 */
@SuppressWarnings("unused")
public class RankingResp extends BaseResp {

    private List<UserIntegral> userIntegrals;

    private List<RankUser> users;

    private String url;

    private String reportUrl;

    public List<RankUser> getUsers() {
        return users;
    }

    public List<UserIntegral> getUserIntegrals() {
        return userIntegrals;
    }

    public String getUrl() {
        return url;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    /**
     * RankUser exposes userId and name both as public fields and through getters, and both paths
     * read the same value. Its url is private and can be changed through a setter.
     */
    public static class RankUser {
        public String userId;   // 人员id
        public String name;     // 用户名字

        private String url;

        public String getUserId() {
            return userId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class UserIntegral {
        /**
         * userId is a Long here but a String in RankUser, so matching users across the two lists
         * needs a type conversion.
         */
        private Long userId;

        private String name;

        private String avatar;

        private String extension;

        private String isClick;

        private Integer rank;

        public Long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getExtension() {
            return extension;
        }

        public String getIsClick() {
            return isClick;
        }

        /**
         * Maps a missing rank to 0, so null returns 0 while 3 returns 3. As a result, callers
         * cannot tell an unranked user from one ranked 0.
         */
        public Integer getRank() {
            return rank == null ? 0 : rank;
        }
    }

    private java.util.List<RankingResp.RankUser> rankUsers;
    private String resultEvaluate;
    private String summary;

    public java.util.List<RankingResp.RankUser> getRankUsers() {
        return rankUsers;
    }

    public String getResultEvaluate() {
        return resultEvaluate;
    }

    public String getSummary() {
        return summary;
    }
}
