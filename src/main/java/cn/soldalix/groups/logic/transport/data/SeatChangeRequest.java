/*
 * Request to exchange seats in a group. The outer object names the group and the user asking. The
 * nested SeatChangeApply names both users, both cells, a type and the date range. SeatChangeApply
 * is a non-static inner class, so it must be created through a SeatChangeRequest instance, as
 * request.new SeatChangeApply(), before it is passed to setApply.
 */
package cn.soldalix.groups.logic.transport.data;

public class SeatChangeRequest {
    private String groupId;
    private String userId;
    private SeatChangeApply apply;

    public void setApply(SeatChangeApply apply) {
        this.apply = apply;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public class SeatChangeApply {
        private String groupId;//交换座位群组
        private String startDate;//起始时间
        private String endDate;//结束时间

        private String fromUserId;
        private String toUserId;
        private String fromCellId;
        private String toCellId;
        private String type;

        /**
         * toPoint and fromPoint have no setters, so a request built through this class always
         * leaves them null.
         */
        private String toPoint;
        private String fromPoint;

        public void setFromCellId(String fromCellId) {
            this.fromCellId = fromCellId;
        }

        public void setToCellId(String toCellId) {
            this.toCellId = toCellId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public void setToUserId(String toUserId) {
            this.toUserId = toUserId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }
    }
}
