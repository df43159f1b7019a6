/*
 * Schedule response in which each ScheduleDay has ids, week fields, a date and a list of
 * ScheduleCell entries. A cell records a user on a date and can point to a day through target.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 *  值日日程
 *
 */
@SuppressWarnings("unused")
public class ScheduleDays extends BaseResp {

    public List<ScheduleDay> days;

    @SuppressWarnings("unused")
    public static class ScheduleDay {
        /**
         * id, schoolId and week are primitive ints, so missing values read as 0.
         */
        public int id;
        public int schoolId;
        public int week;
        public String timeType;
        public String weekType;
        public String date;
        public String status;
        public String weekName;
        public String groupId;
        public String createTime;
        public String modifyTime;
        public List<ScheduleCell> cells;
    }

    public static class ScheduleCell extends MultiTypeItem {
        public Long id;
        public String date;
        public String userId;
        public String avatar;
        public String userName;
        public String createTime;
        public String modifyTime;
        public String parentId;
        public String status;
        public Integer mode;
        /**
         * Pointing target at the day that contains this cell creates a reference cycle. Gson
         * serialization follows such a cycle until the stack overflows.
         */
        public ScheduleDay target;
    }

}
