/*
 * Manages a BLE device whose name filter is "FW_ble_card_reader", with automatic scanning turned
 * off. After the activity is created, it binds the status text, drops any current BleManager
 * connection and reconnects to the device stored in AppPreferences for this user, if one is saved
 * as JSON. Tapping the Bluetooth row shows an options dialog. Its disconnect item saves the
 * device, disconnects, stops BLEServices and finishes with an empty result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.hardware.band.BaseBLEHandlerFragment;

/**
 * NFC 手环 绑定界面
 */
@RequiresApi
@FragmentName("NFCBandFragment")
public class NFCBandFragment extends BaseBLEHandlerFragment {

    /**
     * Found in initViews and then handed to bindStatusView in onActivityCreated.
     */
    private TextView stateView;
    private OptionsDialog dialog;
    /**
     * Parsed from the stored JSON in onActivityCreated; it stays null when nothing is stored for
     * this user.
     */
    private BleDevice bandData;

    @Override
    protected void initViews(View view) {
        Bundle args = getArguments();
        // Requires arguments; "category_name" becomes the device name label.
        String title = args.getString("category_name");
        ((TextView) view.findViewById(R.id.name)).setText(title);
        view.findViewById(R.id.ble_item).setOnClickListener(this); // 蓝牙状态栏点击事件
        stateView = (TextView) view.findViewById(R.id.state);
    }

    @Override
    public String getNameFilter() {
        return "FW_ble_card_reader";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.wrist_band;
    }

    @Override
    public boolean isAutoScan() {
        return false;
    }

    @Override
    public void onBleItemClick() {
        // The dialog is built once and reused on later taps. Only item id 2 acts; choosing the
        // cancel item (-1) just dismisses it.
        if (dialog == null) {
            dialog = new OptionsDialog(getActivity());
            dialog.addResItem(2, R.string.ble_disconn_title);
            dialog.addResItem(-1, R.string.cancel);
            dialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    if (item.getId() == 2) { // 断开连接
                        AppPreferences.saveBleDevice(getActivity(), bandData, getUserId2(), true);
                        BleManager.getInstance().disconnect();
                        getActivity().stopService(new Intent(getActivity(), BLEServices.class));
                        setResultAndFinish(new Intent());
                    }
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindStatusView(stateView);

        // Any existing connection is dropped first, so connectDevice starts from no active link.
        BleManager.getInstance().disconnect();
        // The lookup key is the same string that getNameFilter returns, scoped to the current user
        // id.
        String str = AppPreferences.getBleDevice(getActivity(), "FW_ble_card_reader", getUserId2());
        if (!StringUtils.isEmpty(str)) {
            bandData = GsonUtil.getGson().fromJson(str, BleDevice.class);
            connectDevice(bandData);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is cleared when the view goes, because it was built with this fragment's
        // activity.
        if (dialog != null) {
            dialog.clear();
        }
    }
}
