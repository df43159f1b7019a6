/*
 * Wraps a list of TitledDateRange values and provides helpers to parse it from JSON and serialize
 * it back.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 时间范围列表
 */
public class DateList {

    private List<TitledDateRange> dates;

    /**
     * Returns null, after printing the stack trace, when the text is not valid JSON for this
     * shape. Callers must check for null before calling getDates.
     */
    public static DateList parse(String response) {
        DateList d = null;
        try {
            d = GsonUtil.getGson().fromJson(response, DateList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public List<TitledDateRange> getDates() {
        return dates;
    }

    public void setDates(List<TitledDateRange> dates) {
        this.dates = dates;
    }

    /**
     * Serializes through GsonUtil. Any exception is printed and null is returned.
     */
    public String toJson() {
        String json = null;
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
