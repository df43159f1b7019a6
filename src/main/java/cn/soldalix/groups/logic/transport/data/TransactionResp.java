/*
 * Response body for card transactions and payments, extending LoginResp. It carries monthly detail
 * lists, a card list or a single card, paging and order data, and WeChat Pay parameters.
 * WechatPayInfo is returned by both getWechatPay and getWechatPayInfo, and resolveUserData simply
 * returns the monthly details. PayResult, PayOrder and PayRequest have only setters: order number
 * and trade type go on a PayOrder; amount, user, card and pay method go on a PayRequest; and
 * PayResult holds one of each.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TransactionResp extends LoginResp{
	/**
	 * count is a primitive int, so it reads 0 when not set, while pageNum and orderId stay null.
	 */
	public int count;
	public List<MonthDetail> details;
	public WechatPayInfo wx;
	public List<VCard> vcards;
	public Integer pageNum;
	public Long orderId;
    public VCard vcard;

    public List<MonthDetail> resolveUserData() {
		return details;
	}
	
	/**
	 * Inner class with getters only; trade_type has no getter.
	 */
	public class WechatPayInfo{
		private String appId;
		private String partnerId;
		private String prepayId;
		private String packageValue;
		private String nonceStr;
		private String timesTamp;
		private String sign;
		private String trade_type;
		
		public String getAppId() {
			return appId;
		}
		public String getPrepayId() {
			return prepayId;
		}
		public String getNonceStr() {
			return nonceStr;
		}
		public String getSign() {
			return sign;
		}
		public String getPartnerId() {
			return partnerId;
		}
		public String getPackageValue() {
			return packageValue;
		}
		public String getTimesTamp() {
			return timesTamp;
		}
	}

	public static class VCard{
		private Long id;
		private String cardId;
		private Double balance;
		private String userName;
		private Long userId;
		private String studentNo;
		private Long schoolId;
		private String schoolName;
		private String groupId;
		private String groupName;
		private String status;
		private String createTime;
		private String modifyTime;
		public String getCardId() {
			return cardId;
		}
		public Double getBalance() {
			return balance;
		}
		public String getUserName() {
			return userName;
		}
		public String getSchoolName() {
			return schoolName;
		}
		public String getStudentNo() {
			return studentNo;
		}
		public Long getUserId() {
			return userId;
		}
	}

	/**
	 * Groups the TradeRecord entries under one month label; each record holds its amount, balance
	 * and trade time as strings.
	 */
	public static class MonthDetail {
		private String month;
		private List<TradeRecord> records;

		public String getMonth() {
			return month;
		}

		public List<TradeRecord> getRecords() {
			return records;
		}
	}

	public static class TradeRecord {
		private String amount;
		private String balance;
		private String remark;
		private String tradeTime;

		public String getAmount() {
			return amount;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getBalance() {
			return balance;
		}

		public String getTradeTime() {
			return tradeTime;
		}

		public String getRemark() {
			return remark;
		}
	}

	public static class PayResult{
		private PayOrder payCharge;
		private PayRequest vcard;

		public void setPayCharge(PayOrder payCharge) {
			this.payCharge = payCharge;
		}

		public void setVcard(PayRequest vcard) {
			this.vcard = vcard;
		}
	}

	public static class PayOrder {
		private Long orderNo;
		private String tradeType;

		public void setOrderNo(Long orderNo) {
			this.orderNo = orderNo;
		}

		public void setTradeType(String tradeType) {
			this.tradeType = tradeType;
		}
	}

	/**
	 * amount is a primitive float, so an unset amount is 0 rather than null, unlike the boxed
	 * userId.
	 */
	public static class PayRequest {
		private float amount;
		private Long userId;
		private String cardId;
		private String payMethod;

		public void setAmount(float amount) {
			this.amount = amount;
		}

		public void setUserId(Long userId) {
			this.userId = userId;
		}

		public void setCardId(String cardId) {
			this.cardId = cardId;
		}

		public void setPayMethod(String payMethod) {
			this.payMethod = payMethod;
		}
	}

	public WechatPayInfo getWechatPay() {
		return wx;
	}

	public List<VCard> getVcards() {
		return vcards;
	}

	public Integer getPageNum() {
		return pageNum;
	}

	public Long getOrderId() {
		return orderId;
	}

	public VCard getVcard() {
		return vcard;
	}

    public TransactionResp.WechatPayInfo getWechatPayInfo() {
        return wx;
    }
}
