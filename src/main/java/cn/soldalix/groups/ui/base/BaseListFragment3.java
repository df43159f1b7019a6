package cn.soldalix.groups.ui.base;

import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;

/**
 * A title-bar screen around one list of rows of type T (SimpleListFragment) whose row layout
 * comes from getItemLayoutId(); a row is bound by convert/convertItem, the names its screens use.
 */
public abstract class BaseListFragment3<T> extends SimpleListFragment<T> {

    /** Layout of one row; a key/value preference row unless the screen names its own. */
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    protected final int getItemLayout() {
        return getItemLayoutId();
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, T item) {
        convert(holder, item);
    }

    /** Binds one row; by default hands it to convertItem. */
    public void convert(BaseRVHolderWrapper holder, T item) {
        convertItem(holder, item);
    }

    /** Binds one row; screens that bind rows override this, convert or bindItem. */
    public void convertItem(BaseRVHolderWrapper holder, T item) {
    }

    /** The title bar's tick, under the names the screens override (each hands on to the next). */
    @Override
    protected void onTitleButtonClick(View v, int id) {
        onTitleRightClick(v, id);
    }

    protected void onTitleRightClick(View v, int id) {
        onTitleRightButtonClick(v, id);
    }

    protected void onTitleRightButtonClick(View v, int id) {
        onRightActionClick(v, id);
    }

    protected void onRightActionClick(View v, int id) {
        onNextClick(v, id);
    }

    protected void onNextClick(View v, int id) {
        onSubmitClick(v, id);
    }

    protected void onSubmitClick(View v, int id) {
    }
}
