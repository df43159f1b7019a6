/*
 * Defines the callback interfaces through which location fixes, address text and nearby-place
 * results are delivered, plus the two result holders passed to them. Each callback takes a status
 * code and a payload. LocationHelper passes 1 with a filled payload on success and -1 with null
 * when its timeout fires, so listeners must check for null before reading the payload.
 */
package cn.soldalix.groups.logic.location;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 定位回调
 */
public class LocationCallbacks {

    /**
     * Receives coordinates, address and fix type as a LocationResult, or null with code -1 after a
     * timeout.
     */
    public interface LocationListener {
        /**
         * 定位返回
         *
         * @param code 1：成功，其它：失败
         * @param locationResult 定位结果
         */
        void onLocationResult(int code, LocationResult locationResult);
    }

    public interface AddressCallback{
        /**
         * 地址解析返回
         *
         * @param code 1：成功，其它：失败
         * @param addressInfo 地址解析结果
         */
        void onAddressResult(int code, AddressInfo addressInfo);
    }

    /**
     * Reports the results of a nearby-place search; the list is null whenever the code is not 1.
     */
    public interface PoiSearchListener {

        /***
         * 地址查询结果
         * @param code 1：成功，其它：失败
         * @param infoList 查找到的地址
         */
        void onPoiResult(int code, List<PoiInfo> infoList);
    }

    /**
     * Carries a single address string, built either from the full address or from city, district,
     * street and number parts.
     */
    public static class AddressInfo {

        private String address;

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * LocationHelper may hand the same instance to its listener for several fixes, overwriting its
     * values each time, so holders of it can see it change.
     */
    public static class LocationResult {
        // 定位经度
        private double longitude;
        // 定位纬度
        private double latitude;
        // 定位地址信息
        private String address;
        // 定位类型，0：网络定位信息，1：GPS精准定位信息
        private int type;

        public double getLongitude() {
            return this.longitude;
        }
        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
        public void setType(int type) {
            this.type = type;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Prints only the coordinates, longitude first, for example {116.4,39.9}; address and type
         * are left out.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append(longitude);
            builder.append(",");
            builder.append(latitude);
            builder.append("}");
            return builder.toString();
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public String getAddress() {
            return address;
        }
    }
}
