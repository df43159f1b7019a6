/*
 * Carries one delivery record for a contract with client, agent, amounts, date, product lines,
 * remark and an Express shipping address, and converts it to and from JSON. The two parse methods
 * and two toJson methods, on the wrapper and on Express, use the shared GsonUtil Gson, print any
 * exception and return null. toJson19 uses a fresh default Gson and lets exceptions escape. A
 * caller builds a Delivery with setters, wraps it with setDelivery and serialises the wrapper.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class DeliveryResp {

    private Delivery delivery;

    /**
     * Null input gives null, because Gson returns null for it; a parse failure is printed and also
     * gives null.
     */
    public static DeliveryResp parse(String data) {
        DeliveryResp result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.fromJson(data, DeliveryResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    /**
     * The delivery itself; many of its fields have setters but no getters, so those values are
     * carried out only through serialisation.
     */
    public static class Delivery {

        public void setProducts(List<ContractDetail.ContractProduct> products) {
            this.products = products;
        }

        private String contractName;

        private Long contractId;

        private String logisticsCode;

        private String agentName;

        /**
         * agentId is a String while clientId and contractId are Longs, so callers must convert
         * before comparing them.
         */
        private  String agentId;

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        private String remark;

        private String clientName;

        private Long clientId;

        /**
         * Amounts are boxed Doubles and stay null until set or parsed.
         */
        private Double totalAmount;

        private Double backAmount;

        private String deliveryDate;

        /**
         * Product lines reuse ContractDetail.ContractProduct; there is no getter, so they leave
         * the object only through JSON.
         */
        private List<ContractDetail.ContractProduct> products;


        /**
         * The shipping address; Delivery gives it a setter but no getter.
         */
        private Express express;

        public Long getClientId() {
            return clientId;
        }

        public void setExpress(Express express) {
            this.express = express;
        }

        public void setBackAmount(Double backAmount) {
            this.backAmount = backAmount;
        }

        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public String getClientName() {
            return clientName;
        }

        public void setTotalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public Long getContractId() {
            return contractId;
        }

        public void setLogisticsCode(String logisticsCode) {
            this.logisticsCode = logisticsCode;
        }

        public String getAgentName() {
            return agentName;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        public String getContractName() {
            return contractName;
        }

        public void setContractName(String contractName) {
            this.contractName = contractName;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * Holds recipient name, phone, area and address, plus a public userInfo reference that code
     * reads and writes directly. It can be parsed and serialised on its own, without a Delivery.
     */
    public static class Express {

        private String name;

        private String phone;

        private String area;

        private String address;

        public GroupRelationInfo userInfo;

        /**
         * Returns null for null input or after printing any parse exception.
         */
        public static Express parse(String data) {
            Express result = null;
            try {
                Gson gson = GsonUtil.getGson();
                result = gson.fromJson(data, Express.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Stays null if serialising throws.
         */
        public String toJson() {
            String result = null;
            try {
                Gson gson = GsonUtil.getGson();
                result = gson.toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public String toJson() {
        String result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }


    /**
     * Uses a new default Gson rather than GsonUtil's, so any GsonUtil settings do not apply, and
     * exceptions reach the caller.
     */
    public String toJson19() {
        return new com.google.gson.Gson().toJson(this);
    }
}
