package cn.soldalix.groups.logic.transport.data;

/**
 * A message being forwarded to other groups. Its title, message type, url and uuid are the
 * message's own fields (one JSON name each); it adds the forward type and the target urls.
 */
public class ForwardMessage extends Message {

    private String forwardType;
    private String[] urls;

    public void setForwardType(String forwardType) {
        this.forwardType = forwardType;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }
}
