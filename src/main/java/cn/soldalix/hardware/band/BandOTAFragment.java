/*
 * Drives a firmware upgrade of a band over BLE and then reports the new version to the server.
 * Once the activity exists, it takes the shared BleManager and registers a progress listener and
 * an error listener. Two seconds later it hands the firmware path to OtaFirmware and sends the
 * first progress frame. Listener callbacks are posted onto one Handler and touch the UI only while
 * the fragment is still added. A progress value of 0xFF ends the upgrade by sending the version
 * and showing a finish dialog; errors open a retry dialog, and both back paths go through an exit
 * confirmation.
 */
package cn.soldalix.hardware.band;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AppAlertDialog;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.band.BandCommand;

import com.soldalix.SimpleAutowire;

@FragmentName(value = "BandOTAFragment")
public class BandOTAFragment extends BaseFragment2 implements BackPressHandler {
    /**
     * Injected by SimpleAutowire from the "text" key and handed to OtaFirmware as the firmware
     * file path.
     */
    @SimpleAutowire(value = "text")
    String mPath;
    /**
     * Injected from the "category_id" key; shown in the version hint and sent as the reported
     * version after the upgrade.
     */
    @SimpleAutowire(value = "category_id")
    String mVersion;

    /**
     * The upgrade and failure dialogs are built once on first use and then reused.
     */
    private CustomDialog upgradeDialog;
    private CustomDialog exitDialog;
    private CustomDialog failDialog;
    private BleManager bleManager;
    /**
     * Created in onActivityCreated and used for every delayed step and listener callback, so
     * onDestroyView can drop all pending work at once.
     */
    private Handler handler;
    private TextView processText;

    public static Intent newIntent(Context context, String groupId, String mTitle) {
        Intent in = IntentExtras.put(createActivityIntent(context, BandOTAFragment.class), BandOTAFragment.class, groupId, mTitle);
        in.putExtra("na_back", true);
        return in;
    }

    @Override
    public boolean handleBackPressed() {
        // Back presses show the same exit confirmation as the toolbar back button.
        showExitDialog();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.band_ota;
    }

    @Override
    protected void onBackClick(View view, int id) {
        showExitDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler and both listeners are in place before startUpgrade, because its delayed
        // task and every listener callback post through this handler.
        bleManager = BleManager.getInstance();
        handler = new Handler();
        registerProgressListener();
        registerErrorListener();
        startUpgrade();
    }

    private void showFailDialog(int result) {
        if (failDialog == null) {
            failDialog = UIAction.createDialog(getActivity());
            failDialog.setMessageGravity(Gravity.CENTER);
            failDialog.setDialogButton(-1, getString(R.string.band_version_late), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closePage();
                }
            });
            failDialog.setDialogButton(-2, getString(R.string.band_version_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry sends the OTA command with argument "03", then waits 700 ms before
                    // sending progress frames again; the dialog is built once, so this listener
                    // serves every later failure.
                    bleManager.sendCommand(BandCommand.OTA, "03");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleManager.sendProgressFrame();
                        }
                    }, 700);
                }
            });
        }
        // The error code is appended as is, e.g. code 5 shows the band_fail text followed by "5".
        failDialog.setMessageText(getString(R.string.band_fail) + result);
        failDialog.show();
    }

    private void startUpgrade() {
        // After 2000 ms the path is set on OtaFirmware first, then the first progress frame is
        // sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OtaFirmware.getInstance().setFilePath(mPath);
                bleManager.sendProgressFrame();
            }
        }, 2000);
    }

    private void registerErrorListener() {
        bleManager.setErrorCallback(new BleManager.OnOtaErrorListener() {
            @Override
            public void onError(final int result) {
                // Posting moves the dialog onto the handler's thread, and the isAdded check skips
                // it once the fragment is detached.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            showFailDialog(result);
                        }
                    }
                });
            }
        });
    }

    private void registerProgressListener() {
        bleManager.setProgressListener(new BleManager.OnOtaProgressListener() {
            @Override
            public void onProgress(int count) {
                final int percent = count;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            // 0xFF (255) marks completion rather than a percentage; any other
                            // value is shown one higher, e.g. count 49 displays "50" followed by
                            // the process_fmt text.
                            if (percent == 0xFF) {
                                reportVersion();
                            } else {
                                processText.setText((percent + 1) + getString(R.string.process_fmt));
                            }
                        }
                    }
                });
            }
        });
    }

    private void reportVersion() {
        // Without device info the MAC is sent as null; the version is the injected mVersion, not
        // one read from the band.
        BleDevice vband = bleManager.getDeviceInfo();
        String mac = vband != null ? vband.mac : null;
        BandRequest request = new BandRequest();
        BandRequest.BindResult result = new BandRequest.BindResult();
        result.macAddress = mac;
        result.version = mVersion;
        request.vdevice = result;
        // The response listener holds this fragment only weakly; the finish dialog is shown at
        // once without waiting for the server reply.
        new HardwareRequest(getActivity().getApplicationContext()).updateVersion(request, new WeakRefResponseListener(this));
        showUpgradeDialog();
    }

    private void showUpgradeDialog() {
        if (upgradeDialog == null) {
            upgradeDialog = UIAction.createDialog(getActivity());
            upgradeDialog.setCanceledOnTouchOutside(false);
            upgradeDialog.setMessageRes(R.string.band_upgrade);
            upgradeDialog.setMessageGravity(Gravity.CENTER);
            // The -2 button gets a label and is then hidden, leaving only the -1 button, which
            // finishes with an empty result Intent.
            upgradeDialog.setDialogButton(-2, getString(R.string.ok), null);
            upgradeDialog.setDialogButton(-1, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResultAndFinish(new Intent());
                }
            });
            ((AppAlertDialog) upgradeDialog).getDialogButton(-2).setVisibility(View.GONE);
        }
        upgradeDialog.show();
    }

    private void showExitDialog() {
        // A new confirmation dialog is created on every call and replaces the previous reference;
        // confirming closes the page.
        exitDialog = UIAction.createConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closePage();
            }
        });
        exitDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler stays null if the view goes away before onActivityCreated ran.
        if (handler != null) {
            // 移除所有未执行的回调
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.ble_ota_upgrade);

        TextView hint = (TextView) view.findViewById(R.id.version_hint);
        // mVersion is formatted into the band_version_hint string.
        hint.setText(getString(R.string.band_version_hint, mVersion));

        // Assigned here, before onActivityCreated registers the progress listener that writes to
        // it.
        processText = (TextView) view.findViewById(R.id.process);
    }
}
