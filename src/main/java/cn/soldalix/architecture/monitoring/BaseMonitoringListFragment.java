/*
 * Shows a list of items that each give a cover image URL and a name, and binds each one into the
 * monitoring row layout with its cover loaded from that URL. Subclasses override loadData, which
 * runs once the activity is created and the handler is set up, and pass the results to setItems.
 */
package cn.soldalix.architecture.monitoring;

import android.os.Bundle;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.ImageLoader;

import java.util.List;

public class BaseMonitoringListFragment extends SimpleListFragment<BaseMonitoringListFragment.Item> {

    @Override
    public void bindItem(BaseRVHolderWrapper holder, Item item) {
        super.bindItem(holder, item);
        final ImageView cover = holder.getView(R.id.cover);
        ImageLoader.loadImage(getActivity(), cover, item.getCoverUrl());
        holder.setText(R.id.name, item.getName());
    }

    public void setItems(List<Item> items) {
        // Replaces the whole adapter list with items rather than appending to it.
        adapter.setNewData(items);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_monitoring;
    }

    protected void loadData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        loadData();
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    public interface Item {
        String getCoverUrl();
        String getName();
    }
}
