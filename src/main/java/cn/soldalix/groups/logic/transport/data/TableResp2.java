/*
 * Reply carrying one table or a list of tables. Each table has a title, column titles, keys and
 * datas, a nested list of TableRow2 entries holding course, teacher, place, time, week and group
 * details.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class TableResp2 extends BaseResp {

    public TableData table;
    public List<TableData> tables;

    public TableData getTable() {
        return table;
    }

    public static class TableData {
    public String title;
    public ArrayList<String> titles;

        public ArrayList<String> keys;

        public ArrayList<String> getTitles() {
            return titles;
        }

        public ArrayList<ArrayList<TableRow2>> datas;

        public ArrayList<ArrayList<TableRow2>> getDatas() {
            return datas;
        }

        /**
         * courseId, placeId and courseOrder are primitive ints, so a missing value reads as 0,
         * while the String and Long fields stay null.
         */
        public static class TableRow2 {
            public Long id;
            public String course;
            public String courseName;
            public int courseId;
            public String teacherNames;
            public String place;
            public int placeId;
            public String start;
            public String status;
            public int courseOrder;
            public String end;
            public String type;
            public String week;
            public String groupId;
            public String groupName;
            public String modifyTime;
            public String createTime;
        }

    }
}
