/*
 * A SimpleListFragment that only swaps the row layout for praxis_rank_item; all other behaviour is
 * inherited.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("WithAvatarKVFragment")
public class WithAvatarFragment<T> extends SimpleListFragment<T> {

    @Override
    protected int getItemLayout() {
        return R.layout.praxis_rank_item;
    }

}
