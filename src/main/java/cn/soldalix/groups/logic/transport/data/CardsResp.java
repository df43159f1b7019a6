/*
 * The reply that holds one card as a CardTransaction, whose balance getBalance exposes.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The cards of a user.
 */
public class CardsResp extends BaseResp {

    private cn.soldalix.groups.logic.transport.data.CardHolder.CardTransaction vcard;

    public cn.soldalix.groups.logic.transport.data.CardHolder.CardTransaction getVcard() {
        return vcard;
    }
}
