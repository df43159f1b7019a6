/*
 * Scans over BLE for card-reader bands matching the name filter, then takes the first device after
 * an RSSI sort, saves it for the current user and opens the band page. setScanning arms a timeout
 * task that first fires after 30 seconds and then restarts the scan every 15 seconds until
 * scanState reaches 2. stopScanTask, built in onActivityCreated, is what moves scanState to 2 and
 * finishes this screen. scanState, devices, bleHelper, statusView and the two task fields belong
 * to the base class.
 */
package cn.soldalix.hardware.band;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.NFCBandFragment;
import cn.soldalix.groups.ui.view.EchoesGroups;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ConnectNFCBandFragment")
@TargetApi(18)
public class ConnectNFCBandFragment extends BaseBLEHandlerFragment {
    private EchoesGroups echoesGroups;

    @Override
    protected void initViews(View v) {
        statusView = (TextView) v.findViewById(R.id.conn_text);
        echoesGroups = (EchoesGroups) v.findViewById(R.id.echoes_groups);
        // The echo animation starts as soon as the views exist, with 2000 as its argument, so the
        // screen shows activity while scanning.
        echoesGroups.start(2000);
    }

    @Override
    public void setScanning(boolean scanning) {
        if (scanning) {
            // The task reposts itself each time it runs, so the stop/start cycle repeats every 15
            // seconds until state 2 is seen.
            scanTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    int state = scanState.get();
                    // State 2 is set once a device has been picked, so scanning stops for good
                    if (state == 2) {
                        bleHelper.stopScan(ConnectNFCBandFragment.this);
                    } else {
                        bleHelper.stopScan(ConnectNFCBandFragment.this);
                        bleHelper.startScan(ConnectNFCBandFragment.this);
                        postDelayed(scanTimeoutTask, 15 * 1000);
                    }
                }
            };
            // The first timeout is 30 seconds; each later restart is 15 seconds after the one
            // before.
            postDelayed(scanTimeoutTask, 30 * 1000);
            bleHelper.startScan(this);
        } else {
            bleHelper.stopScan(this);
        }
    }

    @Override
    public String getNameFilter() {
        // Only devices reported under this exact name are meant to be collected for this screen.
        return "FW_ble_card_reader";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ble_devices;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.teacher_band);
        stopScanTask = new Runnable() {
            @Override
            public void run() {
                int state = scanState.get();
                // State 0 or 2, or an empty list, means there is nothing to pick yet, or a device
                // was already picked, so the task does nothing.
                if (state == 0 || state == 2 || devices.isEmpty()) {
                    return;
                }
                sortByRssi(devices);
                BleDevice device = devices.get(0);
                // Scanning is stopped and the state set to 2 before navigating, so a pending
                // timeout task stops the scan instead of restarting it.
                setScanning(false);
                scanState.set(2);
                AppPreferences.saveBleDevice(getActivity(), device, getCurrentUserId(), false);
                Intent it = NormalActivity.buildCategoryIntentForClass(getActivity(), device.deviceName, false, NFCBandFragment.class);
                startActivity(it);
                // The empty result Intent finishes this screen, so going back from the band page
                // skips the scan.
                setResultAndFinish(new Intent());
            }
        };
    }
}
