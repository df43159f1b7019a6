// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

/**
 * Scans for pens over Bluetooth LE for a set time and reports each device seen; nothing is
 * scanned when the device has no adapter or it is off.
 */
public class BleScanner {

    /**
     * Told of each device a scan sees, with its signal strength and advertisement.
     */
    public interface ScanListener {
        void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord);

        /** The scan could not be started. */
        default void onScanFailed(BleException error) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int scanPeriod;
    private ScanListener scanListener;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanListener != null) {
                scanListener.onScanning(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (scanListener != null) {
                scanListener.onScanFailed(new BleException("scan failed: " + errorCode));
            }
        }
    };

    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public BleScanner(int scanPeriod, ScanListener scanListener) {
        this.scanPeriod = scanPeriod;
        this.scanListener = scanListener;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setScanPeriod(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        stopScan();
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        scanner.startScan(scanCallback);
        handler.postDelayed(stopTask, scanPeriod);
    }

    public void stopScan() {
        handler.removeCallbacks(stopTask);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                // the adapter was turned off meanwhile; there is no scan left to stop
            }
            scanner = null;
        }
    }
}
