/*
 * Response body with start and end time items held in two separate lists, datas and items, each
 * with its own getter; nothing here copies one list into the other. TimeValueItem exposes its type
 * and value and converts to and from JSON through the shared Gson from GsonUtil. Its conversions
 * print any exception and return null, so a null result means failure. startTime and endTime have
 * no getters and are reachable only through the JSON form.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 起始和终止时间列表的对象
 */
public class TimeValueListResp extends BaseResp {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private List<TimeValueItem> datas;

    public List<TimeValueItem> getDatas() {
        return datas;
    }

    public static class TimeValueItem {
        private String startTime;
        private String endTime;
        private String type;
        private String value;

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }
        public String toJson() {
            try {
                return GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static TimeValueItem fromJson(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, TimeValueItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    private java.util.List<TimeValueListResp.TimeValueItem> items;

    public java.util.List<TimeValueListResp.TimeValueItem> getItems() {
        return items;
    }
}
