package cn.soldalix.groups.logic.transport.data;

/**
 * A message being forwarded to other groups.
 */
public class ForwardMessage {

    private String forwardType;
    private String messageType;
    private String title;
    private String url;
    private String[] urls;

    public void setForwardType(String forwardType) {
        this.forwardType = forwardType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    private String uuid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
