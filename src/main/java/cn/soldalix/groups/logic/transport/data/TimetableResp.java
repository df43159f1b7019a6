/*
 * Timetable response in which data holds title strings and duties. Each duty has a name and cells,
 * and each cell lists its assigned users.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TimetableResp extends BaseResp {

    private TimetableData data;

    public TimetableData getData() {
        return data;
    }

    /**
     * TimetableData, TimetableDuty and TimetableCell are non-static inner classes, so other code
     * creates them only through an enclosing instance, as resp.new TimetableData().
     */
    @SuppressWarnings("unused")
    public class TimetableData {

        private List<TimetableDuty> dutys;

        private List<String> tableTitle;

        public List<String> getTableTitle() {
            return tableTitle;
        }

        public List<TimetableDuty> getDutys() {
            return dutys;
        }
    }

    @SuppressWarnings("unused")
    public class TimetableDuty {

        private List<TimetableCell> cells;

        private String name;

        public String getName() {
            return name;
        }

        public List<TimetableCell> getCells() {
            return cells;
        }
    }

    @SuppressWarnings("unused")
    public class TimetableCell {

        private List<GroupRelationInfo> users;

        /**
         * dayOfWeek, gradeId and id have no getters, so only reflection such as Gson reads them.
         */
        private Integer dayOfWeek;

        private Long gradeId;

        private Long id;

        public List<GroupRelationInfo> getUsers() {
            return users;
        }
    }

}
