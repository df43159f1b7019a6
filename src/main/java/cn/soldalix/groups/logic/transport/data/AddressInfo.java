/*
 * Holds coordinates read from a JSON setting with Gson; blank or malformed text gives null instead
 * of an exception.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A place saved as JSON in a school setting (sign-out addresses): its coordinates, under the keys
 * the setting uses.
 */
public class AddressInfo {

    public double latitude;

    /**
     * Gson maps JSON keys to field names, so renaming this field leaves the value at 0.0.
     */
    public double longtitude;

    /**
     * @return the address, or null for empty or broken text
     */
    public static AddressInfo parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AddressInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
