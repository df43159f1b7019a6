/*
 * Maps the app's language setting to a Locale, falling back to the device default.
 */
package cn.soldalix.groups.utils.locale;

import java.util.Locale;

/**
 * Turns the language setting ("auto", "zh", "en" or a language tag) into a Locale.
 */
public class LocaleUtils {

    public static Locale toLocale(String language) {
        if (language == null || language.length() == 0 || "auto".equals(language)) {
            return Locale.getDefault();
        }
        // "zh" gives simplified Chinese with the China region included, not a bare language.
        if ("zh".equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if ("en".equals(language)) {
            return Locale.ENGLISH;
        }
        // Any other value is parsed as a BCP 47 tag; for example, "zh-TW" gives Chinese for
        // Taiwan.
        return Locale.forLanguageTag(language);
    }
}
