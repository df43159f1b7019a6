/*
 * Base for each selection page shown in the tab container's ViewPager. The container injects the
 * option, the data source for bulk selection changes, the item callback and a ready listener
 * before the page's view exists. Once the page's activity is created, the ready listener fires, so
 * the container can count the pages that are ready. Subclasses must redraw one entry or all
 * entries when told that the shared selection changed.
 */
package cn.soldalix.groups.ui.userselect.fragment;

import android.os.Bundle;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.userselect.callback.ItemSelectCallback;
import cn.soldalix.groups.ui.userselect.callback.UserSelectCallback;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;

public abstract class UserSelectFragment extends TitleBarFragment {

    public abstract void refreshItem(GroupRelationInfo info);

    OnAllLoadedListener readyListener;

    private UserSelectCallback dataSource;

    public void setReadyListener(OnAllLoadedListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setDataSource(UserSelectCallback dataSource) {
        this.dataSource = dataSource;
    }

    public ItemSelectCallback callback;

    public void setCallback(ItemSelectCallback callback) {
        this.callback = callback;
    }

    private UserSelectOption option;

    public void setOption(UserSelectOption option) {
        this.option = option;
    }

    public UserSelectCallback getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isFromViewPager() {
        return true;
    }

    public ItemSelectCallback getCallback() {
        return callback;
    }

    public abstract void refreshAll();

    public UserSelectOption getOption() {
        return option;
    }

    /**
     * Does nothing here; list pages override it to resync their select-all header after another
     * page changed the selection.
     */
    public void onOtherSelectionChanged() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (readyListener != null) {
            readyListener.onAllLoaded();
        }
    }

    public interface OnAllLoadedListener {
        void onAllLoaded();
    }
}
