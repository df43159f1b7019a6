/*
 * Wraps one prize record made of a group id, a user id and a prize id.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 *  领奖
 *
 */
@SuppressWarnings("unused")
public class PrizeRecordWrapper {
    private PrizeRecord record;

    public void setRecord(PrizeRecord record) {
        this.record = record;
    }

    /**
     * PrizeRecord is a non-static inner class, so it is created through a wrapper instance, as
     * wrapper.new PrizeRecord(). Its prizeId is primitive and defaults to 0.
     */
    public class PrizeRecord {
        private String groupId;

        private String userId;

        private long prizeId;

        public void setPrizeId(long prizeId) {
            this.prizeId = prizeId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
