package cn.soldalix.groups.utils;

/**
 * A screen that handles the back key itself; the host asks it first.
 */
public interface BackPressHandler {

    /** @return true when the screen consumed the back press. */
    boolean handleBackPressed();
}
