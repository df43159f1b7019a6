/*
 * Maps numeric read status codes and phoneme names to Chinese display labels, using two static
 * tables filled once when the class loads.
 */
package cn.soldalix.groups.utils;

import java.util.HashMap;

public class ReadStatusLabels {
    private static HashMap<Integer, String> statusNames = new HashMap<Integer, String>();
    private static HashMap<String, String> soundNames = new HashMap<String, String>();

    static {
        statusNames.put(0, "正常");
        statusNames.put(16, "漏读");
        statusNames.put(32, "增读");
        statusNames.put(64, "回读");
        statusNames.put(128, "替换");

        soundNames.put("sil", "静音");
        soundNames.put("silv", "静音");
        soundNames.put("fil", "噪音");
    }

    public static String getStatusName(int status) {
        // A status with no entry, for example 8, returns null.
        return statusNames.get(status);
    }

    public static String getSoundName(String phonemeName) {
        String name = soundNames.get(phonemeName);
        // An unknown phoneme name comes back unchanged, and null comes back as null.
        return name != null ? name : phonemeName;
    }
}
