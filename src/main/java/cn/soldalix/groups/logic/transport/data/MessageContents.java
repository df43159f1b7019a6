/*
 * Holds a message's group id, text and time for showing as a group's latest message.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The short form of a message kept as a group's latest message on the home page.
 */
public class MessageContents {

    /**
     * Only the nested type carries data; the outer class has no fields.
     */
    public static class MessageContent {
        public String groupId;
        public String content;
        /** The time as shown. */
        public String createTime;
    }
}
