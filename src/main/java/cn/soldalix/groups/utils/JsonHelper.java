/*
 * Reads values out of Gson JSON trees by key, returning defaults or fallbacks for missing keys,
 * and parses text with or without error handling. extractWords instead uses org.json to join the
 * first candidate word of each entry in a "ws" array. parseJson is the lenient entry point, while
 * parse2 throws on malformed text.
 */
package cn.soldalix.groups.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json工具类
 */
public class JsonHelper {

    public static JsonElement parse2(String json){

        // Malformed text throws a Gson parse exception; parseJson wraps this call and turns that
        // into null.
        return new JsonParser().parse(json);
    }


    public static Boolean hasKey(JsonObject jsonObject, String key) {
        // A null object counts as having no key, which lets getLong and getString2 return their
        // defaults.
        if (jsonObject == null) {
            return false;
        }
        return jsonObject.has(key);
    }

    public static Long getLong(JsonObject jsonObject, String key, Long def) {
        // A key that is present but holds JSON null or a non-numeric value makes getAsLong throw
        // instead of returning def.
        if (hasKey(jsonObject, key)) {
            return getElement(jsonObject, key).getAsLong();
        }
        return def;
    }

    public static String getString2(JsonObject jsonObject, String key, String def) {
        if (hasKey(jsonObject, key)) {
            return getElement(jsonObject, key).getAsString();
        }
        return def;
    }

    /**
     * Each value is converted with getAsString, so numbers and booleans become their text, while a
     * nested object or array makes the conversion throw.
     */
    public static Map<String,String> toMap(JsonObject jsonObject){
        Map<String,String> map=new HashMap<>();
        if(jsonObject.isJsonObject()){
            Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
            for (Map.Entry<String,JsonElement> key : set) {
                JsonElement jsonElement = key.getValue();
                if(jsonElement!=null){
                    map.put(key.getKey(),jsonElement.getAsString());
                }
            }
        }
        return map;
    }


    public static JsonElement getElement(JsonObject jsonObject, String key) {
        return jsonObject.get(key);
    }

    public static String optString(@NonNull JsonObject jsonObject, @NonNull String key,
            @Nullable String fallback) {
        // A null object returns the fallback even though the parameter is marked NonNull.
        if (jsonObject != null && jsonObject.has(key)) {
            String value = jsonObject.get(key).getAsString();
            if (value != null) {
                return value;
            }
        }
        return fallback;
    }

    /**
     * Concatenates ws[i].cw[0].w in order, so {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]}
     * gives "hello".
     */
    public static String extractWords(String str){
        StringBuffer strResult =new StringBuffer();
        try {
            JSONTokener jsonTokener = new JSONTokener(str);
            JSONObject joResult = new JSONObject(jsonTokener);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0;i< words.length();i++)
            {
                JSONObject wsObj = words.getJSONObject(i);
                JSONArray wsArray = wsObj.getJSONArray("cw");
                JSONObject wObj = wsArray.getJSONObject(0);
                strResult.append(wObj.getString("w"));
            }
        } catch (Exception e) {
            // On a parse error or missing field, the words joined so far are still returned, which
            // is "" if the failure came first.
            e.printStackTrace();
        }
        return strResult.toString();
    }

    public static String getStringOrNull(@NonNull JsonObject jsonObject,
            @NonNull String key) {
        return optString(jsonObject, key, null);
    }

    /** The parsed JSON; null for empty or malformed text. */
    public static JsonElement parseJson(String json) {
        // Null or empty text gives null before Gson is called.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return parse2(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
