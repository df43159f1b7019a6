/*
 * Holds build switches that the rest of the app reads as static fields and small static methods,
 * so a value changed here changes every screen that checks it. Each setting has one primary
 * constant and several aliases set from it. The boolean aliases are constant expressions, so javac
 * copies their values into the calling classes, and those classes must be recompiled after an
 * edit. The two BaseChecker instances are created once when the class loads and are shared by all
 * callers.
 */
package cn.soldalix.groups;

import android.content.Context;

import cn.soldalix.groups.logic.BaseChecker;
import cn.soldalix.groups.logic.DisabledChecker;

/**
 * Build-time settings of this build: debug mode, edition, status-bar style and the optional
 * features' checkers. Several names are used by the callers for the same setting.
 */
public class AppConfig {

    /** Development build: ServerUrls takes a saved domain preference as its base URL. */
    public static final boolean DEBUG = true;

    /**
     * Everything that depends on the edition keys off this one value. The aliases below follow it,
     * and Flavor.isCustomBuild compares it against DEFAULT.
     */
    public static final Versions VERSION = Versions.DEFAULT;
    public static final Versions version = VERSION;
    public static final Versions versionType = VERSION;
    public static final Versions appType = VERSION;

    /** Translucent (immersive) status bar on KitKat and later. */
    public static final boolean TRANSLUCENT_STATUS = true;
    public static final boolean TRANSLUCENT_STATUS_ENABLED = TRANSLUCENT_STATUS;
    public static final boolean translucentStatus = TRANSLUCENT_STATUS;
    public static final boolean translucentStatusBar = TRANSLUCENT_STATUS;
    public static final boolean IMMERSIVE_ENABLED = TRANSLUCENT_STATUS;
    public static final boolean IMMERSIVE_STATUS_BAR = TRANSLUCENT_STATUS;
    public static final boolean immersiveEnabled = TRANSLUCENT_STATUS;

    /** The manager entry on school pages. */
    public static final boolean SHOW_MANAGER_ENTRY = true;
    /**
     * Inverse alias: it is true only when SHOW_MANAGER_ENTRY is false, so with the current setting
     * it is false.
     */
    public static final boolean HIDE_MANAGER_ENTRY = !SHOW_MANAGER_ENTRY;
    public static final boolean managerEntryEnabled = SHOW_MANAGER_ENTRY;

    /** The server-address setting on the login screen, in debug builds. */
    public static final boolean domainConfigEnabled = DEBUG;

    /** School groups get the fixed app list. */
    public static final boolean fixedSchoolApps = false;

    /** WeChat and QQ accounts are off in this build; the language choice is offered. */
    public static final BaseChecker checker = new DisabledChecker() {
        // Only the language switch is turned on; every other answer comes unchanged from
        // DisabledChecker.
        @Override
        public boolean isMultiLanguage() {
            return true;
        }
    };
    public static final BaseChecker instance = checker;

    /** Payments (school card top-ups, greeting cards) and the shop are offered in this build. */
    public static final BaseChecker app = new BaseChecker() {
        // Answers true for any context and data, null included, so every feature gated by this
        // checker is offered.
        @Override
        public boolean checkAvailable(Context context, Object data) {
            return true;
        }
    };
    public static final BaseChecker shopChecker = app;

    public static class Features {
        public static boolean isThemeColorEnabled() {
            return false;
        }
    }

    public static class Flavor {
        public static boolean isCustomBuild() {
            // Reads false while VERSION is DEFAULT; setting VERSION to TO_B makes it true.
            return VERSION != Versions.DEFAULT;
        }
    }

    public static class Options {
        public static boolean shouldClearWebCache() {
            // Follows DEBUG, so development builds clear the web cache and other builds keep it.
            return DEBUG;
        }

        /** Web pages offer "open in another browser" in this build. */
        public static boolean allowOpenInBrowser() {
            return true;
        }

        /** Business pages are loaded over plain http only when the build forces it. */
        public static boolean forceHttp() {
            // Delegates to the config package's AppConfig, which is written fully qualified
            // because its simple name clashes with this class.
            return cn.soldalix.groups.config.AppConfig.isForceHttpBusiness();
        }
    }

    public static class Settings {
        public static boolean isDnsQueryEnabled() {
            return false;
        }
    }
}
