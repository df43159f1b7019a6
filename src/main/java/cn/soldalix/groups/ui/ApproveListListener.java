package cn.soldalix.groups.ui;

/**
 * Marks an activity that shows approval lists and keeps its own status bar colour (the base
 * activity then leaves the status bar as it is).
 */
public interface ApproveListListener {
}
