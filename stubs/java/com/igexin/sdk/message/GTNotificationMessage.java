/*
 * Stand-in for com.igexin.sdk.message.GTNotificationMessage, a notification of the Getui push
 * SDK (not served by any registry): its ids, title and content.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {

    private String taskId;
    private String messageId;
    private String title;
    private String content;

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
