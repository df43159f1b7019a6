/*
 * Holds compile-time switches for sharing and the parent view, read through two getters.
 */
package cn.soldalix.groups.config;

/**
 * Build switches for optional features, in the manner of {@link cn.soldalix.groups.AppConfig}.
 */
public final class FeatureConfig {

    /**
     * Whether message cards offer "share" (the share channels are built in).
     */
    public static final boolean SHARE_ENABLED = true;

    /**
     * Whether a student's profile lists the student's parents (the parent view).
     */
    public static final boolean PARENT_VIEW_ENABLED = true;

    /**
     * Only static members, so no instances.
     */
    private FeatureConfig() {
    }

    /**
     * Code that reads the public fields gets the value inlined at compile time; calling the
     * getters picks up a change when only this class is recompiled.
     */
    public static boolean isShareEnabled() {
        return SHARE_ENABLED;
    }

    public static boolean isParentViewEnabled() {
        return PARENT_VIEW_ENABLED;
    }
}
