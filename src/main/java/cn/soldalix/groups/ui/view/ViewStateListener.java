package cn.soldalix.groups.ui.view;

/**
 * 页面状态监听
 */
public interface ViewStateListener {
    /**
     * 页面发生变化后回调
     */
    void onPageChanged(int q);

    /**
     * 布局改变回调
     */
    void onLayoutChanged(boolean changed, int l, int t, int r, int b);

    /**
     * 是否为可选中状态
     */
    boolean isSelectable(int q);
    /**
     * 是否初始化完成
     */
    boolean isReady();
}
