package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class TabVisibilityEvent {

    private String hidden;
    private String visible;

    public boolean isHidden() {
        return hidden != null;
    }

    public boolean isVisible() {
        return visible != null;
    }
}
