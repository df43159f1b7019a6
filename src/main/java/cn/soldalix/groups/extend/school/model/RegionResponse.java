/*
 * Holds a region lookup reply. Alongside the BaseResp fields it carries three lists (areas,
 * provinces and cities) plus a ts value, and Gson fills each one from the reply's field names.
 * Each nested type can also be built from a standalone JSON string with parse and written back
 * with toJson. Both use the shared Gson instance from GsonUtil, so a single entry can be stored as
 * text and restored later.
 */
package cn.soldalix.groups.extend.school.model;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.utils.GsonUtil;

import java.util.ArrayList;

public class RegionResponse extends BaseResp {

    private ArrayList<Area> areas;
    private ArrayList<Province> provinces;
    private ArrayList<City> citys;
    /**
     * Gson binds fields rather than getters, so this value arrives under the field's own name ts
     * and getTimestamp only exposes it. Any list missing from the reply stays null rather than
     * empty.
     */
    private Long ts;

    public Long getTimestamp() {
        return ts;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public ArrayList<Province> getProvinces() {
        return provinces;
    }

    public ArrayList<City> getCitys() {
        return citys;
    }

    public static class Area {
        public Long areaId;
        public String areaName;
        public String area;

        /**
         * Returns null instead of throwing when the text cannot be read as an Area, after printing
         * the stack trace, so the caller must check for null. Province.parse and City.parse follow
         * the same rule.
         */
        public static Area parse(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, Area.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public Long getAreaId() {
            return areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        /**
         * This is the only Area setter, so area can change after parsing, and a later toJson
         * writes the new value.
         */
        public void setArea(String area) {
            this.area = area;
        }

        public String getArea() {
            return area;
        }

        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }
    }

    public static class Province {
        public Long provinceId;
        public String province;

        public static Province parse(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, Province.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public Long getProvinceId() {
            return provinceId;
        }

        public String getProvince() {
            return province;
        }

        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }
    }

    public static class City {
        private String city;
        private Long cityId;

        public static City parse(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, City.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public Long getCityId() {
            return cityId;
        }

        public void setCityId(Long cityId) {
            this.cityId = cityId;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCity() {
            return city;
        }

        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }
    }
}
