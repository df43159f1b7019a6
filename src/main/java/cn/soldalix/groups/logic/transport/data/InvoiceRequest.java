/*
 * Request wrapping one invoice, filled by setters, whose JSON text comes from toJsonString.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

public class InvoiceRequest {
    /**
     * Groups the invoice's ids, amount and title with the express details from DeliveryResp; the
     * boxed fields stay null until set.
     */
    public static class Invoice {
        public void setExpress(DeliveryResp.Express express) {
            this.express = express;
        }

        private DeliveryResp.Express express;

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setOpenInvoiceId(Long openInvoiceId) {
            this.openInvoiceId = openInvoiceId;
        }

        private Long contractId;
        private Long categoryId;
        private Long openInvoiceId;
        private Double amount;
        private Long clientId;
        private String title;

    }



    /**
     * Serializes the whole request, nested invoice included, with the shared Gson. An exception is
     * dropped without logging and null is returned, so a null result leaves no trace of its cause.
     */
    public String toJsonString() {
        String jsonString = null;
        try {
            jsonString = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
        }
        return jsonString;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    private Invoice invoice;
}
