/*
 * Returns whatever GsonUtil.getGson returns.
 */
package cn.soldalix.groups.utils;

import com.google.gson.Gson;

/**
 * The app's shared Gson (GsonUtil's).
 */
public class GsonHelper {

    public static Gson getGson() {
        return GsonUtil.getGson();
    }
}
