/*
 * Builds the body of a card operation. A CardTransaction is filled through its setters and
 * attached as card or vcard on a CardHolder, and the holder itself has only setters, so here it is
 * only written, never read back. CardsResp reuses CardTransaction to read a card's balance from a
 * reply.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A card holder with the transactions of its card.
 */
public class CardHolder {

    /**
     * Used both ways: setters fill a request, while getBalance reads the balance from a reply.
     */
    public static class CardTransaction {

    /**
     * Balance and amount are kept as text, not numbers, so no arithmetic happens on them here.
     */
    private String balance;
    private String amount;
    private String cardId;
    private String groupId;
    /**
     * The card being replaced, for operations that swap one card for another.
     */
    private String oldCardId;
    private String operationType;
    private String status;

    public String getBalance() {
        return balance;
    }

    /** The card holder and school an issued card or transaction is for. */
    private Long id;
    private Long schoolId;
    /**
     * The user id is text here, while id and schoolId are boxed Longs.
     */
    private String userId;
    private String userName;

    public void setId(Long id) {
        this.id = id;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOldCardId(String oldCardId) {
        this.oldCardId = oldCardId;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

    /**
     * Both slots hold the same type; a request sets whichever ones the operation needs, and an
     * unset slot stays null.
     */
    private cn.soldalix.groups.logic.transport.data.CardHolder.CardTransaction card;
    private cn.soldalix.groups.logic.transport.data.CardHolder.CardTransaction vcard;

    public void setCard(cn.soldalix.groups.logic.transport.data.CardHolder.CardTransaction card) {
        this.card = card;
    }

    public void setVcard(cn.soldalix.groups.logic.transport.data.CardHolder.CardTransaction vcard) {
        this.vcard = vcard;
    }
}
