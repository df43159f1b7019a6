/*
 * Reuses the whole form and sending flow of PublishSendGoodsFragment and only changes the title.
 * The title is set after the parent's onViewCreated has run, so it replaces any title set there.
 */
package cn.soldalix.architecture.crm.delivery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Publishes a goods delivery of type 1105: the consignment form (client, contract, goods,
 * approver, consigner) of the 1104 delivery, sent under the message type it is opened with.
 */
@FragmentName("ObjectListFragment")
public class ObjectListFragment extends PublishSendGoodsFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.object_list_title);
    }
}
