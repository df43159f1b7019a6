package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class GreetingCardInfo extends MessageListResp {
    private List<GreetingCardRecord> greetingCards;

    public GreetingCardRecord record;

    /**
     * Inner class; value is a primitive float, so a missing value reads as 0.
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
