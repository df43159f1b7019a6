package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 成员资源
 *
 */
public interface MemberSource {

    /**
     * 获取支持的视图类型
     * @return
     */
    int[] getViewTypes();

    /**
     * 获取成员个数
     * @return
     */
    int getCount();

    /**
     * 获取特定成员项
     * @param position
     * @return
     */
    Object getItem(int position);

    /**
     * 获取特定成员项的视图类型
     * @param position
     * @return
     */
    int getItemViewType(int position);

    /**
     * 获取特定资源的视图
     * @param convertView
     * @param inflater
     * @param parent
     * @param position
     * @return
     */
    View getView(View convertView, LayoutInflater inflater, ViewGroup parent,
                    int position);

}
