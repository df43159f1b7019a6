/*
 * Builds the JSON body of a back payment. A caller fills one BackpayItem through its setters,
 * attaches it with setBackpay and calls toJson. toJson builds a new default Gson instead of using
 * the shared holder, so any settings of that holder do not apply here.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A back payment with its items, sent as the message JSON.
 */
public class BackpayInfo {

    public static class BackpayItem {

    /**
     * A primitive double, so an amount that is never set is written as 0.0, while the boxed
     * totalAmount stays null.
     */
    private double backAmount;
    private String backDate;
    private Long clientId;
    private double receivableAmount;
    private Double totalAmount;

    public void setBackAmount(double backAmount) {
        this.backAmount = backAmount;
    }

    public void setBackDate(String backDate) {
        this.backDate = backDate;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    /** The contract the payment is for. */
    private Long contractId;

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }

    public void setReceivableAmount(double receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }
    /**
     * Public with no setter; callers assign it directly.
     */
    public String deliveryDate;
}

    private cn.soldalix.groups.logic.transport.data.BackpayInfo.BackpayItem backpay;

    public void setBackpay(cn.soldalix.groups.logic.transport.data.BackpayInfo.BackpayItem backpay) {
        this.backpay = backpay;
    }
    public String toJson() {
        return new com.google.gson.Gson().toJson(this);
    }
}
