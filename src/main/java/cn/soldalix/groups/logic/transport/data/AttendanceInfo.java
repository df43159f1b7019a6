/*
 * Holds one class's attendance for a day as three counts, grouped in a nested count object.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Attendance of a class on one day.
 */
public class AttendanceInfo {

    public AttendanceCount count;

    /**
     * How many belong to the class, how many attended and how many are absent.
     */
    public static class AttendanceCount {
        public int totalCount;
        public int attendedCount;
        public int absenceCount;
    }
}
