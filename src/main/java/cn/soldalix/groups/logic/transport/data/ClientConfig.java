package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class ClientConfig {

    private String instance;

    public String getInstance() {
        return instance;
    }
}
