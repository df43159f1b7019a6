/*
 * A channel picker tab that sends the chosen channel back to the caller and does not allow new
 * channels to be added.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.ui.fragment.SelectChannelFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 选择渠道tab页
 */
@FragmentName("SelectCrmChannelTabFragment")
public class SelectCrmChannelTabFragment extends SelectChannelFragment{

    @Override
    protected void onChannelSelected(SchoolListResp.SchoolItem item) {
        // The result carries type "1079" and the item serialized by toJson under "text", then
        // closes the screen.
        Intent intent = new Intent();
        intent.putExtra("type", "1079");
        intent.putExtra("text", item.toJson());
        setResultAndFinish(intent);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.list_view;
    }

    @Override
    protected boolean canAddChannel() {
        return false;
    }
}
