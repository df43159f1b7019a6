/*
 * Holds per-category statistics and a remark text. Gson fills itemStatistics from the JSON list,
 * and each ItemStatistic exposes a count, a category name and logo, and a value. StatisticsTarget
 * is a separate holder with setters that names whose statistics are meant, by user id, group
 * number and student id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ItemStatisticsResp extends BaseResp {
    private List<ItemStatistic> itemStatistics;
    public String remark;  // 评语

    public List<ItemStatistic> getItemStatistics() {
        return itemStatistics;
    }

    /**
     * A non-static inner class. count is boxed, so a missing count comes back from getCount as
     * null and callers must check before unboxing.
     */
    public class ItemStatistic {
        private Long id;
        private Long categoryId;
        private Long userId;
        private String categoryName;
        private String categoryLogo;
        private String value;
        private Integer count;
        private String groupId;
        private String extension;

        public Integer getCount() {
            return count;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryLogo() {
            return categoryLogo;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Static and settable, so callers build it themselves; all three ids are plain strings.
     */
    public static class StatisticsTarget {
        /**
         * 用户id
         */
        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        private String groupNumber;

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        /**
         * 学生id
         */
        private String studentId;

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }
    }
}
