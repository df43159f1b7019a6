/*
 * A response extending BaseResp that lists per-user counts for a season with name and avatar;
 * groupId and isSummarized are stored but have no getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
* @Description 季度评价统计
*/

public class SeasonCountResp extends BaseResp {

    private List<UserSeasonCount> datas;

    /**
     * A non-static inner class, so creating one in code needs an enclosing SeasonCountResp
     * instance.
     */
    public class UserSeasonCount  {

        private String groupId;

        private Long userId;

        private String season;

        private Integer count;

        private String userName;

        private String avatar;

        private Boolean isSummarized;

        public Long getUserId() {
            return userId;
        }

        public String getSeason() {
            return season;
        }

        public String getUserName() {
            return userName;
        }

        public Integer getCount() {
            return count;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public List<UserSeasonCount> getDatas() {
        return datas;
    }
}
