/*
 * Response for student evaluation, with per-student entries in datas and summarys plus a metadata
 * list. StudentInfo carries identity fields, a count, a type, a group id, a data string and a
 * completion flag.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class EvaluateStudentResp extends BaseResp {

    /**
     * Private with only a getter, so it gets a value only through the field itself.
     */
    private List<StudentInfo> datas;

    public List<MetaData> metaDatas;
    public List<StudentInfo> summarys;

    public List<StudentInfo> getDatas() {
        return datas;
    }

    /**
     * Only name has a setter; the other private fields are read through getters, and count is
     * accessed directly.
     */
    public static class StudentInfo extends BaseData {

        private String avatar;
        private Long userId;
        private String name;
        /**
         * Public and boxed, so it stays null when not assigned.
         */
        public Integer count;
        private String type;
        private String groupId;
        private String data;
        /** "1" once the student's evaluation is done. */
        private String completedFlag;

        public String getCompletedFlag() {
            return completedFlag;
        }

        public String getType() {
            return type;
        }
        public void setName(String name) {
            this.name = name;
        }
        public Long getUserId() {
            return userId;
        }
        public String getName() {
            return name;
        }
        public String getAvatar() {
            return avatar;
        }
    }
}
