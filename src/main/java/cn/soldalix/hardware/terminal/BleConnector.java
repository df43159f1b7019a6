package cn.soldalix.hardware.terminal;

import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;

/**
 * Connects to one terminal over Bluetooth through BleTerminalClient and hands the terminal's
 * network configuration, firmware version and reboot notice to a single callback.
 */
public class BleConnector implements BleTerminalClient.BleTerminalListener {

    /**
     * What a terminal screen hears from the connected terminal.
     */
    public interface Callback {
        void onIpConfigChanged(IpConfigurationInfo cfg);

        void onVersionReceived(String version);

        void showRebootSuccess();
    }

    private Callback callback;
    private BleTerminalClient client;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Opens a new connection to the terminal with this MAC address; the IP configuration and the
     * version are read once its services are found.
     */
    public void connect(String macAddress) {
        client = new BleTerminalClient();
        client.addListener(this);
        client.connect(macAddress);
    }

    public void disconnect() {
        if (client != null) {
            client.removeListener(this);
            client.close();
            client = null;
        }
    }

    @Override
    public void onIpConfigReceived(IpConfigurationInfo info) {
        if (callback != null) {
            callback.onIpConfigChanged(info);
        }
    }

    @Override
    public void onVersionReceived(String version) {
        if (callback != null) {
            callback.onVersionReceived(version);
        }
    }

    @Override
    public void onIpSetResult(int result) {
    }

    @Override
    public void onVersionCodeReceived(int version) {
    }

    @Override
    public void onRebootNotified() {
        if (callback != null) {
            callback.showRebootSuccess();
        }
    }
}
