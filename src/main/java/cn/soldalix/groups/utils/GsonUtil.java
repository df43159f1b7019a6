/*
 * Shares one Gson built once for the whole app.
 */
package cn.soldalix.groups.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * gson 工具类
 */
public final class GsonUtil {

    /**
     * Skips static and transient fields; characters like < and & are written as-is, not as unicode
     * escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
            .disableHtmlEscaping()
            .create();;

    public static Gson getGson() {
        return GSON;
    }
}
