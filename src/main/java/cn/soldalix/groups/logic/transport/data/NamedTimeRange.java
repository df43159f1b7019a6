/*
 * A named time span whose name, begin time and end time are strings, converted to and from JSON.
 * fromJson swallows errors without logging and returns null. toJson returns an empty string rather
 * than null on failure. fromJson10 returns null for null or blank input and otherwise parses with
 * a fresh default Gson, catching only JsonParseException.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

public class NamedTimeRange {
    private String name;
    private String beginTime;
    private String endTime;

    public static NamedTimeRange fromJson(String json) {
        NamedTimeRange data = null;
        try {
            data = GsonUtil.getGson().fromJson(json, NamedTimeRange.class);
        } catch (Exception e) {
        }
        return data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String toJson() {
        String json = "";
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
        }
        return json;
    }


    public static NamedTimeRange fromJson10(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, NamedTimeRange.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    /**
     * startTime is a separate key from beginTime and has only a getter. setBeginTime never fills
     * it, and getStartTime is null unless the parsed JSON had a startTime key.
     */
    private String startTime;

    public String getStartTime() {
        return startTime;
    }
}
