package cn.soldalix.groups.logic.transport.data;

/**
 * Settings the server gives the client.
 */
public class ClientConfig {

    private String instance;

    public String getInstance() {
        return instance;
    }
}
