/*
 * Response with three lists of exam entries under data, reexams and subjects; all three share the
 * ExamSchedule shape of subject, time span, grade, place, seat and campus.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ExamInfoResp extends BaseResp {

    public List<ExamSchedule> data;
    public List<ExamSchedule> reexams;
    public List<ExamSchedule> subjects;


    public static class ExamSchedule {
        public Integer subjectId;
        public String subjectName;
        public String startDate;
        public String endDate;
        public String gradeName;
        public String examPlaceName;
        public String seat;
        //校区
        public Long campusId;
        public String campusName;
        public String floorName;
    }
}
