/*
 * Named money entry with an Integer amount and two time strings, filled through setters or parse
 * and written back with toJsonString through the Gson instance from GsonUtil.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;

import cn.soldalix.groups.utils.GsonUtil;

public class MoneyInfo {

    private String name;
    private Integer money;
    private String time;
    private String endTime;

    /**
     * Any failure is printed and turned into a null return, so callers must check for null.
     */
    public static MoneyInfo parse(String str) {
        try {
            Gson gson = GsonUtil.getGson();
            return gson.fromJson(str, MoneyInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public String getName() {
        return name;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMoney() {
        return money;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }


    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Passing MoneyInfo.class makes Gson serialise against this declared type; null is returned if
     * serialisation throws.
     */
    public String toJsonString() {
        try {
            Gson gson = GsonUtil.getGson();
            return gson.toJson(this, MoneyInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


}
