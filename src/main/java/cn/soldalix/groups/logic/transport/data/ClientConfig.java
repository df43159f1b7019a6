package cn.soldalix.groups.logic.transport.data;

/**
 * Settings the server gives the client. One instance is current for the process; it starts
 * with the defaults (lists show their footer) until the settings received replace it.
 */
public class ClientConfig {

    private static ClientConfig instance = new ClientConfig();

    private boolean footerShown = true;

    public static ClientConfig getInstance() {
        return instance;
    }

    public static void setInstance(ClientConfig config) {
        if (config != null) {
            instance = config;
        }
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
    }
}
