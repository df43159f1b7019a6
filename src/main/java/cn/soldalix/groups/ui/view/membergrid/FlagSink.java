/*
 * Lets a member source receive the grid's flag bitmask each time the grid's flags are set.
 */
package cn.soldalix.groups.ui.view.membergrid;

/**
 * 标志处理器
 *
 */
public interface FlagSink {
    void setFlag(int flag);
}
