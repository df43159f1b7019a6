/*
 * Response carrying timetable periods, each with a name, start time, end time and count, all kept
 * as strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程表时间集合
 */
public class CourseTablePeriodResp extends BaseResp {

    /**
     * Public, and null until assigned.
     */
    public ArrayList<Data> datas;

    public final class Data implements Serializable {
        public String name;
        public String startTime;
        public String endTime;
        public String count;
    }
}
