/*
 * Response wrapper for a consumption settings record that pairs a day limit and a once limit for
 * default, student and teacher, plus a school id. The outer class exposes only a setter for the
 * record, while ConsumeSets has a getter and a setter for each of its seven fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;

/**
 * 获取消费组设置resp
 */
public class ConsumeSetsResp extends BaseResp {
    /**
     * Null until setConsumeSets is called or the field is bound from JSON.
     */
    private ConsumeSets consumeSets;

    public void setConsumeSets(ConsumeSets consumeSets) {
        this.consumeSets = consumeSets;
    }
    
    /**
     * 系统设置model
     */
    public static class ConsumeSets implements Serializable{
        
        /**
         * All six limits are boxed Longs, so an unset limit reads as null rather than zero; unbox
         * only after a null check.
         */
        private Long defaultDayLimit;
        
        private Long defaultOnceLimit;
        
        /**
         * The school id is kept as a String, unlike the numeric limit fields beside it.
         */
        private String schoolId;
        
        private Long studentDayLimit;
        
        private Long studentOnceLimit;
        
        private Long teacherDayLimit;
        
        private Long teacherOnceLimit;
        

        public Long getDefaultDayLimit() {
            return defaultDayLimit;
        }

        public Long getDefaultOnceLimit() {
            return defaultOnceLimit;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public Long getStudentDayLimit() {
            return studentDayLimit;
        }

        public Long getStudentOnceLimit() {
            return studentOnceLimit;
        }

        public Long getTeacherDayLimit() {
            return teacherDayLimit;
        }

        public Long getTeacherOnceLimit() {
            return teacherOnceLimit;
        }

        public void setDefaultDayLimit(Long defaultDayLimit) {
            this.defaultDayLimit = defaultDayLimit;
        }

        public void setDefaultOnceLimit(Long defaultOnceLimit) {
            this.defaultOnceLimit = defaultOnceLimit;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setStudentDayLimit(Long studentDayLimit) {
            this.studentDayLimit = studentDayLimit;
        }

        public void setStudentOnceLimit(Long studentOnceLimit) {
            this.studentOnceLimit = studentOnceLimit;
        }

        public void setTeacherDayLimit(Long teacherDayLimit) {
            this.teacherDayLimit = teacherDayLimit;
        }

        public void setTeacherOnceLimit(Long teacherOnceLimit) {
            this.teacherOnceLimit = teacherOnceLimit;
        }

    }
}
