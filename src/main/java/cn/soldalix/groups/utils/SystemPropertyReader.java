/*
 * Reads system properties by reflection on a platform class, behind a lazily created singleton.
 * Every failure falls back to the caller's default.
 */
package cn.soldalix.groups.utils;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, which apps reach by reflection).
 */
public class SystemPropertyReader {

    private static SystemPropertyReader instance;

    public static synchronized SystemPropertyReader getInstance() {
        if (instance == null) {
            instance = new SystemPropertyReader();
        }
        return instance;
    }

    /** The property's value, or def when it is unset or can't be read. */
    public String getProperty(String key, String def) throws IOException {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The static method is invoked with a null receiver, and def is passed along so the
            // platform itself can fall back.
            String value = (String) get.invoke(null, key, def);
            // An empty result also maps to def, so a property set to "" reads as unset.
            return value == null || value.length() == 0 ? def : value;
        } catch (Exception e) {
            return def;
        }
    }
}
