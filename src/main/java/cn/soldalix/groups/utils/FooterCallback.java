package cn.soldalix.groups.utils;

/**
 * Screens that host a footer (bar or panel) implement this to hear its action.
 */
public interface FooterCallback {

    /** The footer's action was tapped. */
    void onFooterAction();
}
