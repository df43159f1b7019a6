/*
 * Response listing a school's timetable slots. Each TimeSlot gives a name, start and end times as
 * strings, a section index and an id, with status and the create and modify times carried but not
 * exposed.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ScheduleTimesResp extends BaseResp {

    private List<TimeSlot> times;

    public List<TimeSlot> getTimes() {
        return times;
    }

    /**
     * 学校作息时间段
     */
    public static class TimeSlot {
        /**
         * id
         */
        private int id;

        /**
         * 名称
         */
        private String name;

        /**
         * 类型
         */
        private String type;

        /***
         * 开始时间
         */
        private String start;

        /**
         * 结束时间
         */
        private String end;

        /**
         * 学校ID
         */
        private int schoolId;

        private String status;

        private String createTime;

        private String modifyTime;

        /**
         * A primitive int, so a slot whose JSON lacks sectionIndex reads as 0, the same as an
         * explicit 0. id and schoolId behave the same way.
         */
        private int sectionIndex;

        public String getEnd() {
            return end;
        }

        public String getName() {
            return name;
        }

        public int getSectionIndex() {
            return sectionIndex;
        }

        public String getStart() {
            return start;
        }

        public int getId() {
            return id;
        }
    }
}
