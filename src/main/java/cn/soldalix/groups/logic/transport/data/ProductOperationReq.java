/*
 * Builds a request describing product operations: a return, an intake, a scrap, a borrow, and
 * three more slots named enter, operation and scrap. Each slot holds a ProductOperation with a
 * contract id, user, dates, products and express details. The slots are independent fields, so the
 * caller sets the ones that apply and the rest stay null. Two serializers exist: toJson uses
 * GsonUtil's instance and gives null on failure, while toJson64 uses a default Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

public class ProductOperationReq {

    private ProductOperation restitution;
    private ProductOperation productEnter;
    private ProductOperation productScrap;
    private ProductOperation borrow;

//          "restitution":{},// 归还
//                  "productEnter":{}, //产品入库
//                  "productScrap":{},//及时报废
//                  "borrow":{}//流出（借用）

    @SuppressWarnings("unused")
    public static class ProductOperation {
        /**
         * Return, intake and scrap dates are kept as Strings and sent as given; no format is
         * checked here.
         */
        private Long contractId;
        private String userId;
        private String username;
        private String returnDate;
        private List<ContractDetail.ContractProduct> products;
        private String enterDate;
        private String scrapDate;
        private DeliveryResp.Express express;

        public void setExpress(DeliveryResp.Express express) {
            this.express = express;
        }

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public void setReturnDate(String returnDate) {
            this.returnDate = returnDate;
        }

        public void setProducts(List<ContractDetail.ContractProduct> products) {
            this.products = products;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setScrapDate(String scrapDate) {
            this.scrapDate = scrapDate;
        }

        public void setEnterDate(String enterDate) {
            this.enterDate = enterDate;
        }
    }

    public String toJson() {
        String json = null;
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setBorrow(ProductOperation borrow) {
        this.borrow = borrow;
    }

    public void setRestitution(ProductOperation restitution) {
        this.restitution = restitution;
    }

    public void setProductScrap(ProductOperation productScrap) {
        this.productScrap = productScrap;
    }

    public void setProductEnter(ProductOperation productEnter) {
        this.productEnter = productEnter;
    }

    /**
     * These three slots are separate from productEnter and productScrap, so setEnter does not fill
     * productEnter; each key carries a value only when its own setter was called.
     */
    private cn.soldalix.groups.logic.transport.data.ProductOperationReq.ProductOperation enter;
    private cn.soldalix.groups.logic.transport.data.ProductOperationReq.ProductOperation operation;
    private cn.soldalix.groups.logic.transport.data.ProductOperationReq.ProductOperation scrap;

    public void setEnter(cn.soldalix.groups.logic.transport.data.ProductOperationReq.ProductOperation enter) {
        this.enter = enter;
    }

    public void setOperation(cn.soldalix.groups.logic.transport.data.ProductOperationReq.ProductOperation operation) {
        this.operation = operation;
    }

    public void setScrap(cn.soldalix.groups.logic.transport.data.ProductOperationReq.ProductOperation scrap) {
        this.scrap = scrap;
    }
    /**
     * A fresh default Gson leaves out every slot still null and does not catch exceptions, so a
     * failure throws to the caller.
     */
    public String toJson64() {
        return new com.google.gson.Gson().toJson(this);
    }
}
