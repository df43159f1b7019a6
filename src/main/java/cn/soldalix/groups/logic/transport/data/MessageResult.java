package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class MessageResult {

    private String message;

    public String getMessage() {
        return message;
    }
}
