package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 成员网格，封装Android网格视图
 *
 */
public interface MemberGrid {

    //-------------------------------------------------------------------
    //                      Member item types
    //-------------------------------------------------------------------

    /**
     * 头部项标识
     */
    int TYPE_HEADER = 0x0;
    /**
     * 脚注标识
     */
    int TYPE_FOOTER = 0x1;
    /**
     * 内部标识
     */
    int TYPE_INNER = 0x2;
    /**
     * 视图类型个数
     */
    int TYPE_CUSTOM = 0x3;

    //-----------------------Member flags

    /**
     * 表示网格包含头部
     */
    int FLAG_HEADER = 0x1;
    /**
     * 表示网格包含脚注
     */
    int FLAG_FOOTER = 0x2;
    /**
     * 表示隐藏头部和脚注
     */
    int FLAG_HIDDEN = 0x4;

    /**
     *  条目点击侦听器接口
     *
     */
    public interface OnGridItemClickListener {
        /**
         * 网格点击事件
         * @param memberGrid  网格对象
         * @param position  当前项的位置
         * @param itemViewType 当前项的视图类型
         * @param view   视图
         * @param item  当前项的数据对象
         */
        boolean onGridItemClick(MemberGrid memberGrid, int position, int itemViewType,
                                View view, Object item);
    }

    /**
     * 标志改变事件接口
     *
     */
    public interface OnFlagChangeListener {
        /**
         * flags is the new mask; the grid's stored flags may still hold the old value during this
         * call.
         */
        void onFlagChanged(MemberGrid memberGrid, int flags);
    }

    /**
     * 项视图模型接口
     *
     */
    public interface ItemViewFactory {
        View createView(int position, int viewType, View convertView,
                        LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * 获取成员资源
     * @return
     */
    MemberSource getMembers();

    /**
     * 设置成员资源
     * @param members
     */
    void setMembers(MemberSource members);

    /**
     * 获取网格标志
     * @return
     */
    int getFlags();

    /**
     * 设置网格标志
     * @param flags
     */
    void setFlags(int flags);

    /**
     * 刷新
     */
    void refresh();

    /**
     * 设置项单击侦听器
     * @param listener
     */
    void setOnGridItemClickListener(OnGridItemClickListener listener);

    /**
     * 设置其他视图模型
     * @param factory
     */
    void setOtherItemViewFactory(ItemViewFactory factory);

    /**
     * 设置标志更改侦听器
     * @param listener
     */
    void setOnFlagChangeListener(OnFlagChangeListener listener);

}
