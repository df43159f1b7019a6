/*
 * Shows whether a card-reader device is bound for the current user, and from a title button opens
 * either a binding screen or the device's own screen. The binding is read as JSON from
 * AppPreferences in onActivityCreated. It is read again whenever a screen started with request
 * code 36866 returns a successful result with data, and the parsed device decides which screen the
 * button opens.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("OtherHareFragment")
public class OtherHareFragment extends TitleBarFragment {

    private TextView bandStatusText;
    private BleDevice bandInfo;

    public static Intent createIntent(Context context) {
        return createActivityIntent(context, OtherHareFragment.class);
    }

    /**
     * An empty stored value means no device: bandInfo becomes null and the label reads unbound.
     * Otherwise the JSON is parsed into a BleDevice and the label reads bound.
     */
    private void updateBandInfo(String bleCardNum) {
        bandInfo = StringUtils.isEmpty(bleCardNum) ? null : JsonUtils.getGson().fromJson(bleCardNum, BleDevice.class);
        bandStatusText.setText(StringUtils.isEmpty(bleCardNum) ? R.string.ble_unbind : R.string.ble_binded);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.other_hare;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.other_hare);
        // The title button's text view is kept, so updateBandInfo can change its label later.
        bandStatusText = addTitleButton(R.id.teacher_band, R.string.teacher_band);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateBandInfo(AppPreferences.getBleDevice(getActivity(), "FW_ble_card_reader", getUserId2()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result with data reloads only for 36866; successful results with other
        // codes are consumed without reaching super.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 36866:
                    updateBandInfo(AppPreferences.getBleDevice(getActivity(), "FW_ble_card_reader", getUserId2()));
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teacher_band:
                // With no bound device the binding screen opens; with a bound one NFCBandFragment
                // opens with the device name. Both use 36866, so returning from either refreshes
                // the label.
                if (bandInfo == null) {
                    Intent intent = NormalActivity.buildBandIntent(getActivity());
                    startActivityForResult(intent, 36866);
                } else {
                    String deviceName = bandInfo.deviceName;

                    Intent intent = NormalActivity.buildCategoryIntentForClass(getActivity(), deviceName, false, NFCBandFragment.class);
                    startActivityForResult(intent, 36866);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
