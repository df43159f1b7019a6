/*
 * Shows an existing vstation as a read-only version of the add form. It relies on the parent's
 * onViewCreated running first, so placeText and serialNumberEdit already exist when this class
 * fills them. It hides the title buttons and the place-row arrow, shows the category name and
 * serial from the extras, and disables editing. An unbind button sends unbindTerminal with only
 * the serial. The reply goes through the inherited response listener.
 */
package cn.soldalix.hardware.terminal.vstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequestClient;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

@FragmentName("VStationDetailFragment")
public class VStationDetailFragment extends AddVStationFragment {

    @SimpleAutowire("category_name")
    String name;

    /**
     * Read from the "card_id" extra; it is both the shown serial and the only field of the unbind
     * request.
     */
    @SimpleAutowire("card_id")
    String serialNumber;

    @Override
    protected void initTitleBar(View view) {
        // 详情页不显示扫描和确定按钮
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unbind_btn:
                // Unbinding identifies the terminal by serial alone; school and place stay unset.
                TerminalResp param = new TerminalResp();
                TerminalResp.TerminalInfo info = new TerminalResp.TerminalInfo();
                param.terminal = info;
                info.serialNumber = serialNumber;
                showProgressDialog(R.string.please_wait);
                TerminalRequestClient client = new TerminalRequestClient(getAppContext());
                client.unbindTerminal(param, "vstation", getResponseListener());
                break;
            default:
                // Every other click, including the place row, falls through to the parent's
                // handling.
                super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.vstation_detail_title);
        View unbindView = view.findViewById(R.id.unbind_btn);
        unbindView.setOnClickListener(this);
        ViewUtil.show(unbindView);
        // The place row keeps its arrow view as a tag under R.id.arrow; hiding it removes the hint
        // that the place can be changed.
        View arrowView = (View) placeText.getTag(R.id.arrow);
        arrowView.setVisibility(View.GONE);
        placeText.setText(name);
        serialNumberEdit.setText(serialNumber);
        serialNumberEdit.setEnabled(false);
    }

    /**
     * Packs the category name and serial, in that order, as extras for this class.
     */
    public static Intent newIntent(Context context, String categoryName, String serialNumber) {
        Intent intent = IntentFactory.create(context, VStationDetailFragment.class);
        IntentExtras.put(intent, VStationDetailFragment.class, categoryName, serialNumber);
        return intent;
    }

}
