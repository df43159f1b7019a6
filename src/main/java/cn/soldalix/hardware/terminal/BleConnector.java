/*
 * Adapts the terminal client's listener events to the single Callback a terminal screen sets.
 * setCallback wraps the callback in one listener and swaps it for any earlier one, leaving other
 * listeners on the connection untouched.
 */
package cn.soldalix.hardware.terminal;

import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;

/**
 * The Bluetooth connection to one terminal held by the terminal screens: a BleTerminalClient
 * that also reports the terminal's network configuration, firmware version, version check,
 * IP-set result and reboot notice to one callback. Other screens (network setup) add their own listeners to the same connection.
 */
public class BleConnector extends BleTerminalClient {

    /**
     * What a terminal screen hears from the connected terminal.
     */
    public interface Callback {
        void onIpConfigChanged(IpConfigurationInfo cfg);

        void onVersionReceived(String version);

        void showRebootSuccess();

        /** The result of writing an IP configuration (0 is success). */
        void onSelectionChanged(int position);

        /** The version code the terminal answers to a version check. */
        void onSelectionCleared(int position);
    }

    private BleTerminalListener callbackListener;

    public void setCallback(final Callback callback) {
        // Only the listener this method added is removed, so calling setCallback again never
        // stacks two callbacks.
        if (callbackListener != null) {
            removeListener(callbackListener);
        }
        // The callback is captured as given. It must not be null, since every event calls it
        // directly.
        callbackListener = new BleTerminalListener() {
            @Override
            public void onIpConfigReceived(IpConfigurationInfo info) {
                callback.onIpConfigChanged(info);
            }

            @Override
            public void onVersionReceived(String version) {
                callback.onVersionReceived(version);
            }

            @Override
            public void onIpSetResult(int result) {
                callback.onSelectionChanged(result);
            }

            @Override
            public void onVersionCodeReceived(int version) {
                callback.onSelectionCleared(version);
            }

            @Override
            public void onRebootNotified() {
                callback.showRebootSuccess();
            }
        };
        addListener(callbackListener);
    }

    public void disconnect() {
        // Closes the connection; the callback listener stays registered until setCallback replaces
        // it.
        close();
    }
}
