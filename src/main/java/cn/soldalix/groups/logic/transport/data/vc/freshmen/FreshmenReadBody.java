/*
 * Built by setting a FreshmenReadItem into the body. Neither type has getters, so nothing shown
 * reads the values back once they are set.
 */
package cn.soldalix.groups.logic.transport.data.vc.freshmen;

/**
 * Marks a freshmen notice as read by a student.
 */
public class FreshmenReadBody {

    private FreshmenReadItem item;

    public void setItem(FreshmenReadItem item) {
        this.item = item;
    }

    public static class FreshmenReadItem {
        /**
         * Boxed ids, so any id not set stays null rather than 0.
         */
        private Long id;
        private Long publishId;
        private Long userId;
        private String groupNumber;
        /**
         * A String, and no status values are defined here.
         */
        private String status;

        public void setId(Long id) {
            this.id = id;
        }

        public void setPublishId(Long publishId) {
            this.publishId = publishId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
