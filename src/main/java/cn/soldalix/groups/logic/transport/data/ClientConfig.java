/*
 * Holds one instance that is created eagerly when the class loads. footerShown is a final constant
 * set to true, so isFooterShown always returns true.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Settings the server gives the client. One instance is current for the process, with the
 * defaults (lists show their footer); nothing in the app receives other settings yet.
 */
public class ClientConfig {

    private static final ClientConfig instance = new ClientConfig();

    private final boolean footerShown = true;

    public static ClientConfig getInstance() {
        return instance;
    }

    public boolean isFooterShown() {
        return footerShown;
    }
}
