/*
 * Message-list response that also carries greeting cards and a record, and doubles as the request
 * sent when a present is given, with its request fields filled by setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class GreetingCardInfo extends MessageListResp {
    private List<GreetingCardRecord> greetingCards;

    /**
     * Public, unlike the list beside it, so callers read the order id and value straight from it.
     */
    public GreetingCardRecord record;

    /** What a present request sends: the card message, its category, the text and the two users. */
    private String msgId;
    private Long categoryId;
    private String content;
    private String contactId;
    private String userId;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A non-static inner class, so each record belongs to an enclosing GreetingCardInfo; it has
     * getters only.
     */
    public class GreetingCardRecord {
        private Long orderId;
        private float value;

        public Long getOrderId() {
            return orderId;
        }

        public float getValue() {
            return value;
        }
    }
}
