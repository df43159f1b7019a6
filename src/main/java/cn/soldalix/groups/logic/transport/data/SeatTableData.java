/*
 * Describes a seating chart for a group: the grid size and the seats, each placing a user at a
 * horizontal and vertical position with a status.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SeatTableData extends BaseResp{
    public SeatTable seatTable;

    public static class SeatTable {
        public String groupId;
        /**
         * Column and row counts are primitive ints, so they read 0 when absent.
         */
        public int columnIndex;
        public int rowIndex;
        public List<SeatInfo> seatings;
    }
    public static class SeatInfo {

        public String userId;
        /**
         * Grid coordinates of the seat, taken together with the table's column and row counts.
         */
        public int horizontal;
        public int vertical;
        public String status;

    }

}
