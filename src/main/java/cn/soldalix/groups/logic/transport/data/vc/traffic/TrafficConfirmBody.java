/*
 * Built write-only: set the report id and a TrafficSubmitItem holding the teacher, then send it.
 * No getters exist, so nothing shown reads the values back.
 */
package cn.soldalix.groups.logic.transport.data.vc.traffic;

/**
 * A teacher's confirmation of a student's travel report.
 */
public class TrafficConfirmBody {

    private Long reportId;
    private TrafficSubmitItem item;

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public void setItem(TrafficSubmitItem item) {
        this.item = item;
    }

    /**
     * The confirming teacher.
     */
    public static class TrafficSubmitItem {
        /**
         * Boxed, so an unset teacher id stays null.
         */
        private Long teacherId;
        private String teacherName;

        public void setTeacherId(Long teacherId) {
            this.teacherId = teacherId;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }
    }
}
