/*
 * Maps the card list reply: a list of Card objects, each with its balance, ids, status and owner,
 * and a list of further Card objects of the same type. Card is Serializable, so it can go through
 * Java serialization whole.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The smart cards of a school or user.
 */
public class VCardsResp extends BaseResp {

    public static class Card implements java.io.Serializable {

    /**
     * The balance is kept as text, so no rounding or parsing happens here.
     */
    private String balance;
    private String cardId;
    /**
     * Same type as the outer list, so cards can nest to any depth. Java serialization of a Card
     * also serializes this list, which needs a Serializable list implementation.
     */
    private java.util.List<cn.soldalix.groups.logic.transport.data.VCardsResp.Card> cards;
    /**
     * id and schoolId are Long, so an absent value stays null rather than 0.
     */
    private Long id;
    private Long schoolId;
    private String status;
    private String userId;
    private String userName;

    public String getBalance() {
        return balance;
    }

    public String getCardId() {
        return cardId;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.VCardsResp.Card> getCards() {
        return cards;
    }

    public Long getId() {
        return id;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

    private java.util.List<Card> cards;

    public java.util.List<Card> getCards() {
        return cards;
    }
}
