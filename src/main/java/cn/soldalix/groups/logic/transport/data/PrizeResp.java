/*
 * Holds the user's score totals (remaining, total and change) and a list of prizes. Each prize
 * carries type, logo, count, integral and ids as public fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 领奖响应
 */
public class PrizeResp extends BaseResp {

   public UserScore userScore;
   public List<Prize> prizes;
    public static class Prize {
        public String type;
        public String logo;
        public Long id;
        public String groupId;
        public String schoolId;
        public int count;
        public int integral;
        public String name;
    }
    public static class UserScore {
        public int remainScore;
        public int totalScore;
        public int changeScore;


    }
}
