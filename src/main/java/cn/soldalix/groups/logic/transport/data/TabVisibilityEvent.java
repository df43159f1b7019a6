/*
 * Signals tab visibility through which of two strings is set.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Tells the tabs which of them to show.
 */
public class TabVisibilityEvent {

    private String hidden;
    private String visible;

    public boolean isHidden() {
        // Only presence counts: any non-null text, even an empty one, means true.
        return hidden != null;
    }

    public boolean isVisible() {
        return visible != null;
    }
}
