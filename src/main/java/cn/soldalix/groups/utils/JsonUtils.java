/*
 * Thin static facade over JsonHelper and GsonHelper in which most methods forward to a helper
 * under a shorter name. getInt adds a default for a missing key, and parseStringMap adds a typed
 * Gson read.
 */
package cn.soldalix.groups.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON helpers: JsonHelper's reads, plus parse, typed reads with a default, the shared Gson and
 * request params.
 */
public class JsonUtils extends JsonHelper {

    public static JsonElement parse(String json) {
        return parse2(json);
    }

    public static JsonElement get(JsonObject jsonObject, String key) {
        return getElement(jsonObject, key);
    }

    public static String getString(JsonObject jsonObject, String key, String def) {
        return getString2(jsonObject, key, def);
    }

    public static int getInt(JsonObject jsonObject, String key, int def) {
        // Only a missing key yields def; a present value that is not a number makes getAsInt
        // throw, and this method does not catch it.
        if (hasKey(jsonObject, key)) {
            return getElement(jsonObject, key).getAsInt();
        }
        return def;
    }

    public static Gson getGson() {
        return GsonHelper.getGson();
    }

    /** A flat JSON object as the string map a request's query takes. */
    public static Map<String, String> toRequestParams(JsonObject params) {
        return toMap(params);
    }

    /** The JSON text of a string map as that map; null for null or empty text. */
    public static Map<String, String> parseStringMap(String json) {
        // The anonymous TypeToken subclass keeps the Map<String, String> type arguments, which a
        // plain Map.class would lose.
        return getGson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
