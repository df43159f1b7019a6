/*
 * Carries card binding in both directions: the client fills vcard to send one card and reads cards
 * from the reply. Both are public fields, so either is null when the JSON lacks it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Card binding data: the card sent to be bound (vcard) and the cards the server answers with.
 */
public class CardBindData extends BaseResp {
    public VCardInfo vcard;
    public List<VCardInfo> cards;

    /** A card (badge or bracelet) and the user and school it belongs to. */
    public static class VCardInfo {
        public String cardId;
        /**
         * Boxed ids, so an absent user or school is null rather than 0.
         */
        public Long userId;
        public String userName;
        public Long schoolId;
        public String macAddress;
        /** "13" a badge card, "9" a bracelet card. */
        public String cardType;
    }
}
