/*
 * Models a command carried through the push SDK and parses its JSON body so that callers always
 * get an object with a non-null topic, even from bad input.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * A command transmitted through the push SDK: the MQTT-style topic it belongs to, the account it
 * is addressed to (empty for everyone) and its content (JSON text of the message).
 */
public class PushCommand {

    /**
     * Starts empty so a command made here or parsed without a topic has no null topic.
     */
    private String topic = "";
    private String targetId;
    private String content;

    /** Parses the transmitted JSON body; text that is no command object gives an empty command. */
    public static PushCommand parse(String json) {
        // Parses with the shared Gson from GsonUtil.
        PushCommand cmd = null;
        try {
            cmd = GsonUtil.getGson().fromJson(json, PushCommand.class);
        } catch (RuntimeException e) {
            // Any runtime failure while parsing is dropped, and the code goes on to the fallback
            // below.
            cmd = null;
        }
        if (cmd == null) {
            // A failed or null parse gives an empty command whose topic is "" and whose other
            // fields are null.
            cmd = new PushCommand();
        }
        if (cmd.topic == null) {
            // An explicit null topic in the JSON is reset to "", so after parse getTopic never
            // returns null.
            cmd.topic = "";
        }
        return cmd;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        // Unlike parse, this accepts null as is.
        this.topic = topic;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
