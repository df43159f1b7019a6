/*
 * Maps the group statistics reply: the envelope plus one nested object of four counts, read
 * through getters only.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Usage statistics of the users of a group.
 */
public class UserStatisticsResp extends BaseResp {

    public static class UserStatistics {

    /**
     * The counts are Integer, so a key missing from the reply leaves null, and unboxing that into
     * an int throws NullPointerException.
     */
    private Integer parentCount;
    private Integer studentCount;
    private Integer unActiveCount;
    private Integer userCount;

    public Integer getParentCount() {
        return parentCount;
    }

    public Integer getStudentCount() {
        return studentCount;
    }

    public Integer getUnActiveCount() {
        return unActiveCount;
    }

    public Integer getUserCount() {
        return userCount;
    }
}

    private UserStatisticsResp.UserStatistics userStatistics;

    public UserStatisticsResp.UserStatistics getUserStatistics() {
        return userStatistics;
    }
}
