/*
 * A single Gson with default settings is built when the class loads, and every caller gets that
 * same instance.
 */
package cn.soldalix.groups.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for turning transport data into JSON and back.
 */
public final class GsonHolder {

    private static final Gson GSON = new Gson();

    private GsonHolder() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
