/*
 * Attendance response carrying name, value and data triples in datas, plus PunchInfo and
 * PunchRecord, which hold a punch count and its records; PunchInfo.parse builds that punch data
 * straight from a JSON string with the Gson instance from GsonUtil.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 考勤信息列表信息
 */
public class AttendanceResp extends BaseResp {

    public List<NameValue> datas;

    public static class NameValue {
        public String name;
        public String value;
        public String data;
    }


    public static class PunchInfo {

        public Integer punchCount;
        public List<PunchRecord> records;

        /**
         * Unlike Address.parse, no exception is caught here: malformed JSON reaches the caller as
         * a Gson JsonSyntaxException, and a null string returns null.
         */
        public static PunchInfo parse(String str) {
            Gson gson = GsonUtil.getGson();
            return gson.fromJson(str, PunchInfo.class);
        }

    }

    public static class PunchRecord {

        private Integer count;

        public Integer getCount() {
            return count;
        }

        private String havePunch;

        /**
         * This is the only setter in PunchRecord, so havePunch is the one field that can be
         * changed after parsing.
         */
        public void setHavePunch(String havePunch) {
            this.havePunch = havePunch;
        }

        public String getIsShow() {
            return isShow;
        }

        public String getSdate() {
            return sdate;
        }

        public String getStime() {
            return stime;
        }

        public Integer getTotal() {
            return total;
        }

        public String getHavePunch() {
            return havePunch;
        }

        private String isShow;

        private String sdate;

        private String stime;

        private Integer total;
    }
}
