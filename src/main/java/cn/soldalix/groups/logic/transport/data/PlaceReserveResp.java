/*
 * Models place reservation replies: a day's time slots, and chosen periods that nest their slots
 * and free places in the same TimeInfo type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Reply of the place reservation ("场地预约") screens: the time slots of a day (datas), each with
 * its period id, start and end, and how many places are free; a chosen period carries the slots
 * picked (selectTimes) and the free places of that period (places).
 */
public class PlaceReserveResp extends BaseResp {

    /**
     * Null when the reply leaves it out.
     */
    public List<TimeInfo> datas;

    /** A time slot, or a chosen period made of slots. */
    public static class TimeInfo {
        /**
         * Integer, so null when the server sends no period id.
         */
        public Integer periodId;
        public String start;
        public String end;
        /** Free places in the slot. */
        public int count;
        /** The period as shown (its slots' times). */
        public String period;
        /**
         * Uses TimeInfo again, so one chosen period holds the slots picked inside it.
         */
        public List<TimeInfo> selectTimes;
        /**
         * Filled only for a chosen period.
         */
        public List<PlaceItem> places;
    }

    /** A free place of a period. */
    public static class PlaceItem {
        public String placeName;
    }
}
