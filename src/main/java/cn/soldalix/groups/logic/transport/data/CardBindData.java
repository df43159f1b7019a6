package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Card binding and paying data: the card sent to be bound (vcard), the cards the server answers
 * with, and the WeChat pay parameters of an order (payStatus).
 */
public class CardBindData extends BaseResp {
    public VCardInfo vcard;
    public List<VCardInfo> cards;
    private PayStatus payStatus;

    public PayStatus getPayStatus() {
        return payStatus;
    }

    /** A card (badge or bracelet) and the user and school it belongs to. */
    public static class VCardInfo {
        public String cardId;
        public Long userId;
        public String userName;
        public Long schoolId;
        public String macAddress;
        /** "13" a badge card, "9" a bracelet card. */
        public String cardType;
    }

    /** The signed parameters of a WeChat payment, as the server gives them. */
    public static class PayStatus {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
