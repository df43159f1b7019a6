/*
 * Models a message reply whose filled field depends on the request: one item, a message list, or
 * file info.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A reply about messages: the message list, a single message, or a file made for one.
 */
public class MessageResp extends BaseResp {

    /**
     * A file the server made for a message (its QR code): the file's id on the file server.
     */
    public static class FileInfo {
        public String id;
    }

    /**
     * Null unless the request asked for a single message.
     */
    private cn.soldalix.groups.logic.transport.data.Message item;
    /**
     * Null unless the request asked for a list; both getters return the parsed objects as they
     * are.
     */
    private java.util.List<cn.soldalix.groups.logic.transport.data.Message> messages;

    public cn.soldalix.groups.logic.transport.data.Message getItem() {
        return item;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Message> getMessages() {
        return messages;
    }

    /**
     * Null unless the reply describes a generated file; only its id is kept.
     */
    public FileInfo file;
}
