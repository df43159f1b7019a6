/*
 * Models a sport check task: a determination with a terminal, timing, status, a ready count and
 * the users taking part, each with step, distance, heart rate and status. Both nested classes are
 * inner (non-static) classes. Several getters return the same field under two names: getName and
 * getTerminalName, getUsers and getDeterminationUsers, and getPersonCount and getReadyCount.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 *
 * 运动检测
 */

public class SportDetermination extends BaseResp {


    /**
     * The single task this response carries; it has a setter so a caller can replace it.
     */
    private SportDeterminationTask determination;

    public SportDeterminationTask getDetermination() {
        return determination;
    }

    public void setDetermination(SportDeterminationTask determination) {
        this.determination = determination;
    }

    /**
     * One task on a terminal, with start and end time, duration, query interval, status, group and
     * the users in it.
     */
    public class SportDeterminationTask {

        /**
         * The count of persons ready.
         */
        public Long getPersonCount() {
            return readyCount;
        }

        /**
         * Returns terminalName, the same value as getTerminalName.
         */
        public String getName() {
            return terminalName;
        }

        /**
         * Returns the same list object as getDeterminationUsers.
         */
        public List<SportDeterminationUser> getUsers() {
            return determinationUsers;
        }


        private Long id;
        private Long msgId;
        private Long readyCount;
        private Long terminalId;
        private String terminalName;
        private String startTime;
        private String endTime;
        private String status;
        private Long duration;
        /**
         * queryInterval and duration are boxed Longs read as received; no unit is applied to them
         * here.
         */
        private Long queryInterval;
        private String createTime;
        private String modifyTime;
        private String groupId;
        /**
         * Starts as null and stays null unless a value is assigned, so callers of getUsers must
         * handle null.
         */
        private List<SportDeterminationUser> determinationUsers = null;


        public String getTerminalName() {
            return terminalName;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Long getQueryInterval() {
            return queryInterval;
        }

        public void setDuration(Long duration) {
            this.duration = duration;
        }

        public Long getReadyCount() {
            return readyCount;
        }

        public String getStatus() {
            return status;
        }

        public Long getId() {
            return id;
        }

        public Long getDuration() {
            return duration;
        }

        public String getGroupId() {
            return groupId;
        }

        public List<SportDeterminationUser> getDeterminationUsers() {
            return determinationUsers;
        }


}

    /**
     * One participant: step count and startStep, distance in kilometre, heart rate, status, name,
     * avatar and a sport url.
     */
    public class SportDeterminationUser {


        private Long userId;
        private Long step;
        private Float kilometre;
        private String status;
        private Long heartRate;
        private String name;
        private String avatar;
        private String sportUrl;
        /**
         * startStep and determinationId have no getters, so only step can be read through methods.
         */
        private Long startStep;
        private Long determinationId;

        public String getStatus() {
            return status;
        }

        public Long getStep() {
            return step;
        }

        public Float getKilometre() {
            return kilometre;
        }

        public Long getHeartRate() {
            return heartRate;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSportUrl() {
            return sportUrl;
        }
    }
}
