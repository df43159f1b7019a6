/*
 * Answers this build's feature questions with fixed values, except isPayEnabled, which asks the
 * app object, and URL-decodes values.
 */
package cn.soldalix.groups.config;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Feature switches of this build read by the application and its managers.
 */
public class AppConfig {

    private static final String APP_TAG = "groups";

    public static String getAppTag() {
        return APP_TAG;
    }

    /**
     * Passes context and data on unchanged and returns that check's answer.
     */
    public static boolean isPayEnabled(Context context, Object data) {
        return cn.soldalix.groups.AppConfig.app.checkAvailable(context, data);
    }

    public static boolean isBleEnabled() {
        return true;
    }

    public static boolean isUmengEnabled() {
        return false;
    }

    public static boolean isAppSkinEnabled() {
        return false;
    }

    public static boolean isForceHttpBusiness() {
        return false;
    }

    public static boolean isShareEnabled() {
        return false;
    }

    /** URL-decodes a value; the value itself when it isn't valid percent-encoding. */
    public static String decodeValue(String value) {
        if (value == null) {
            return null;
        }
        // '+' becomes a space and percent sequences are read as UTF-8 bytes: "a%20b+c" gives "a b
        // c", while "100%" throws IllegalArgumentException and comes back unchanged. UTF-8 is
        // always supported, so UnsupportedEncodingException is caught only because it is checked.
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
