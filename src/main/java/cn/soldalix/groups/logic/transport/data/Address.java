/*
 * Location entity with a place name, address text, province, city, district and a
 * latitude/longitude pair, read from JSON by parse and written back by toJsonString through the
 * Gson instance from GsonUtil.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;

/**
 * 地址信息实体<br> 包含了地址的文本信息和地址的经纬度信息
 */
public class Address {
    private static final String TAG = "Address";

    public String place;
    public String address;

    public String province;
    public String city;
    public String district;
    public double latitude;
    public double longtitude;

    public Address() {
    }

    /**
     * Any parse exception is logged under TAG through FileLogger and turned into a null return,
     * and a null string also yields null, so callers must check for null.
     */
    public static Address parse(String string) {
        Address address = null;
        try {
            Gson gson = GsonUtil.getGson();
            address = gson.fromJson(string, Address.class);
        } catch (Exception e) {
            FileLogger.logError(TAG, "fromJson error", e);
        }

        return address;
    }

    public String toJsonString() {
        Gson gson = GsonUtil.getGson();
        return gson.toJson(this);
    }
}
