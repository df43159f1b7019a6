/*
 * Holds the extra data of a message (a type, a status and a flag) and turns it to and from JSON.
 * parse and toJson use the shared GsonUtil instance; fromJsonString and toJsonString use a default
 * one.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

public class MessageExtra {

    /**
     * Any failure yields null silently, with no trace printed, so a caller cannot tell bad input
     * from null input.
     */
    public static MessageExtra parse(String json) {
        MessageExtra extra = null;
        try {
            Gson gson = GsonUtil.getGson();
            extra = gson.fromJson(json, MessageExtra.class);
        } catch (Exception e) {
            // malformed input yields null
        }
        return extra;
    }

    private String type;
    private String status;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String toJson() {
        Gson gson = GsonUtil.getGson();
        return gson.toJson(this);
    }

    /**
     * Set-only; it reaches other code only through the JSON that toJson or toJsonString writes.
     */
    private String flag;

    public void setFlag(String flag) {
        this.flag = flag;
    }
    /**
     * Null or blank text returns null at once, and only JsonParseException is caught.
     */
    public static MessageExtra fromJsonString(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, MessageExtra.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * A default Gson leaves out null fields, so an unset flag is absent from the output.
     */
    public String toJsonString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
