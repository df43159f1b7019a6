/*
 * Holds a class's timetable as a flat list of cells read from JSON. Cells carry their own colour
 * and type, so the drawing code takes both from each cell.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

/**
 * A class's timetable (TimeTableServer.getTimeTable): its cells, each a course in a period with
 * the colour it is drawn in and its type ("4": a cell with a long label, drawn smaller).
 */
public class CourseTableData extends BaseResp {

    private ArrayList<CourseCell> data;

    public ArrayList<CourseCell> getData() {
        return data;
    }

    /** One cell of the timetable. */
    public static class CourseCell {
        private String course;
        private String color;
        /**
         * The type is text, so the check against "4" is a string comparison.
         */
        private String type;

        public String getCourse() {
            return course;
        }

        public String getColor() {
            return color;
        }

        public String getType() {
            return type;
        }
    }
}
