package cn.soldalix.architecture.comm;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Only sets the row layout. All list behaviour comes from SimpleListFragment.
 */
@FragmentName(value = "WithKVRecycleViewFragment")
public class BaseListFragment<T> extends SimpleListFragment<T> {

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }
}
