/*
 * Client picker for use inside a tab. It has no title text, uses a plain list layout, shows no
 * subtitle or add button, and adds type "16" next to the client JSON in its result.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectCrmClientTabFragment")
public class SelectCrmClientTabFragment extends SelectCrmClientFragment {

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.list_view;
    }

    @Override
    protected boolean isTitleButtonVisible() {
        return false;
    }

    @Override
    protected void onClientSelected(CrmClientInfoResp.ClientInfo client) {
        Intent intent = new Intent();
        intent.putExtra("type", "16");
        intent.putExtra("text", client.toJson10());
        setResultAndFinish(intent);
    }
}
