/*
 * Record for one contract: its name, type, dates, amounts and its client, project, agent and
 * referral links, plus lists of ContractProduct and ContractPayment entries. parse and
 * toJsonString convert the whole object from and to JSON with the Gson instance from GsonUtil, and
 * both return null instead of throwing when conversion fails. Some fields are public and are used
 * directly, while the rest are private behind getters and setters, so a private field with only a
 * getter can be filled only by deserialisation. ContractProduct also serves as the product type in
 * ContractResp.ContractItem.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;

import cn.soldalix.groups.ui.base.BasePreferenceItem;
import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

public class ContractDetail extends BaseResp {

    /**主键id*/
    private Long id;
    /**合同名称 or 合同编号*/
    private String name;
    /**合同状态 or 合同类型 0:其他,1:续签,2:升级*/
    private String type;
    private String typeName;
    /**合同开始日期 (保留时间)*/
    private String startDate;
    /**合同到期日期 (保留时间)*/
    private String dueDate;
    /**合同订单总金额*/
    public Double totalAmount;
    public Double amount;
    /**申请价*/
    public String requestPrice;
    /**备注*/
    public String remark;

    /**往来单位-id*/
    private Long clientId;
    private String clientName;
    /**项目id*/
    private Long projectId;
    private String projectName;
    private Long agentId;
    private String agentName;
    private Long referralId;
    private String referralName;

    /**服务费*/
    private Double annualServiceFee;

    /**创建该合同的spaceMsg中的id*/
    private Long msgId;

    /**激活率*/
    private String activeRate;


    /**是否在借用中*/
    private String inBorrow;

    public String discount;


    public String waitApprove;

    /**合同续约金额提交时间*/
    public String modifyCount;
    /**次年服务费*/
    public Long renewContractId;
    public String renewContractName;
    public String deliveryDate;
    public String serviceStartDate;

    public String status;

    /**
     * Replaced only as a whole list through setRelations; entries are not added one at a time
     * here.
     */
    private List<GroupRelationInfo> relations;

    /**先关联组件id，进行第一步判断，有就是子组件有，为空， 再关联产品*/
    public List<ContractProduct> components;

    /**服务产品*/
    private List<ContractProduct> products;


    /**
     * records and productManages have getters but no setters, so they come only from parsed JSON.
     */
    private List<ContractProduct> records;

    /**子组件*/
    public List<ContractProduct> children;

    private List<ContractProduct> productManages;

    public List<ContractPayment> payments;


    /**
     * Catches any exception, prints its stack trace and returns null, so malformed input and a
     * null string both give null and the caller must check.
     */
    public static ContractDetail parse(String str) {
        try {
            Gson gson = GsonUtil.getGson();
            return gson.fromJson(str, ContractDetail.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public List<ContractProduct> getProductManages() {
        return productManages;
    }

    /**
     * totalAmount is also public, so this setter and direct assignment change the same field.
     */
    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }

    public String getInBorrow() {
        return inBorrow;
    }

    public void setAnnualServiceFee(Double annualServiceFee) {
        this.annualServiceFee = annualServiceFee;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setProducts(List<ContractProduct> products) {
        this.products = products;
    }

    public List<ContractProduct> getRecords() {
        return records;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getActiveRate() {
        return activeRate;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns null instead of throwing if Gson fails; otherwise the JSON holds the public and
     * private fields alike.
     */
    public String toJsonString() {
        try {
           Gson gson = GsonUtil.getGson();
           return gson.toJson(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public void setReferralId(Long referralId) {
        this.referralId = referralId;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setReferralName(String referralName) {
        this.referralName = referralName;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public List<ContractProduct> getProducts() {
        return products;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Long getClientId() {
        return clientId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public Long getAgentId() {
        return agentId;
    }

    public Double getAnnualServiceFee() {
        return annualServiceFee;
    }

    public Long getMsgId() {
        return msgId;
    }

    public Long getId() {
        return id;
    }

    public Long getReferralId() {
        return referralId;
    }

    public String getReferralName() {
        return referralName;
    }


    public String getType() {
        return type;
    }

    /**
     * Product line in a contract, used as a list item through BasePreferenceItem, with getKey
     * supplying name and getValue supplying null. It mixes public fields that callers use directly
     * with private fields such as price, num, amount, useNum, id and productId that have both
     * getters and setters. requestPrice here is a Double, while ContractDetail.requestPrice is a
     * String, so copying one into the other needs a conversion.
     */
    public static class ContractProduct extends BasePreferenceItem {
        public String name;
        public String age;
        public String ageName;
        public String groupId;
        public String description;
        public String classNum;
        public Long componentId;
        public String componentName;
        public String status;
        public Long projectId;
        public String projectName;
        public String productName;
        public Double productPrice;
        public String discount;
        public Double requestPrice;
        public String returnDate;
        public String type;



        public String unit;
        public Integer productCount;

        /**主键id*/
        private Long id;
        /**产品(组件)id*/
        private Long productId;
        /**合同id*/
        private Long contractId;

        public Long getId() {
            return id;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public void setNum(Integer num) {
            this.num = num;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        /**
         * name is used as the key, so two products with the same name give the same key.
         */
        @Override
        public String getKey() {
            return name;
        }

        public String getName() {
            return name;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public void setUseNum(Integer useNum) {
            this.useNum = useNum;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }
        public void setName(String name) {
            this.name = name;
        }



        /**
         * Always null, so this item supplies no value text beside its key.
         */
        @Override
        public String getValue() {
            return null;
        }


        /**
         * price, num, amount and useNum are boxed types, so an absent JSON value stays null and
         * the getters can return null; unboxing them for arithmetic needs a null check first.
         */
        private Double price;

        private Integer num;

        private Double amount;

        public Double getPrice() {
            return price;
        }

        public Integer getNum() {
            return num;
        }

        private Integer useNum;

        public Double getAmount() {
            return amount;
        }

        public Long getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public Integer getUseNum() {
            return useNum;
        }

        public String getUnit() {
            return unit;
        }

        /** How many of the product a return, scrap or stock-in moves. */
        private Integer number;

        /** How many of the product the user has borrowed and not returned yet. */
        private Integer borrowedCount;

        public Integer getNumber() {
            return number;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }

        public Integer getBorrowedCount() {
            return borrowedCount;
        }
    }

    /**
     * Payment entry with public fields only; money is a String rather than a number, so totals
     * have to parse it first.
     */
    public static class ContractPayment {
        public Long id;
        public String money;
        //领取的时间
        public String payTime;
        public String payDate;


    }

    private String summary;

    public String getSummary() {
        return summary;
    }

    /**
     * This contract-level price is a String, unlike ContractProduct.price, which is a Double.
     */
    private String price;

    public String getPrice() {
        return price;
    }
}
