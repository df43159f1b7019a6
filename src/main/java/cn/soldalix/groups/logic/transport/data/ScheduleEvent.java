/*
 * Schedule entry filled through setters for date, start, end, description, place name and place
 * ID, and turned into JSON by toJson. There are no getters. toJson uses the shared Gson from
 * GsonUtil and, on any exception, prints it and returns null, so callers must check for null
 * before using the result.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

public class ScheduleEvent {
    private String date;
    private String start;
    private String end;
    private String description;
    private String placeName;
    private String placeId;

    public ScheduleEvent() {
    }

    public String toJson() {
        try {
            return GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }
}
