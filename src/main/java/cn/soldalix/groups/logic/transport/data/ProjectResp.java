/*
 * Holds a list of ProjectInfo entries. Each entry describes one project with its agent, user,
 * client, dates, counts, progress and products. A ProjectInfo can be parsed from and written to
 * JSON on its own through GsonUtil's Gson. Its expected amount can be read either as text or as a
 * number.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 项目响应
 */
public class ProjectResp extends BaseResp {


    private List<ProjectInfo> projects;

    public List<ProjectInfo> getProjects() {
        return projects;
    }

    /**
     * Mixes public fields with private ones behind accessors. contractNum, the dates and the
     * amount are private, while visitNum, progress and similar values are public.
     */
    public static class ProjectInfo {

        public Long agentId;
        public String agentName;
        public String userId;
        public String userName;

        private int contractNum;
        public int visitNum;
        public int modifyCount;

        private String expectSignDate;
        private String latestAppName;
        private String remark;
        private String createTime;
        private String modifyTime;
        private Long id;
        private Long clientId;
        private String clientName;
        private String name;
        private String power;
        public String progress;
        public String progressDesc;
        public int isNeedBid;
        public Long projectId;
        public String description;
        private Double expectTotalAmount;
        public String projectName;
        public String deliveryDate;
        public String powerDesc;
        private List<ContractDetail.ContractProduct> products;
        public Long msgId;

        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public String getLatestAppName() {
            return latestAppName;
        }

        /**
         * Any failure prints a stack trace and returns null, so callers must check for null.
         */
        public static ProjectInfo parse(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, ProjectInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public List<ContractDetail.ContractProduct> getProducts() {
            return products;
        }

        public void setProducts(List<ContractDetail.ContractProduct> products) {
            this.products = products;
        }

        /**
         * Returns null after printing the stack trace when serialization throws.
         */
        public String toJson() {
            try {
                return GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getPower() {
            return power;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public String getClientName() {
            return clientName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setExpectSignDate(String expectSignDate) {
            this.expectSignDate = expectSignDate;
        }

        public String getExpectSignDate() {
            return expectSignDate;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Returns an empty string when no amount is set, and otherwise Double's text form. For
         * example, 12000.0 gives "12000.0", but ten million gives "1.0E7", because Double switches
         * to exponent form from 10^7 upward.
         */
        public String getExpectTotalAmount() {
            return expectTotalAmount == null ? "" : String.valueOf(expectTotalAmount);
        }

        public int getContractNum() {
            return contractNum;
        }

        public String getRemark() {
            return remark;
        }

        public Long getClientId() {
            return clientId;
        }

        /**
         * Numeric form of the same field. It is 0 when unset, so an unset amount and a real zero
         * look alike.
         */
        public double getExpectTotalAmountValue() {
            return expectTotalAmount == null ? 0 :expectTotalAmount;
        }
    }
}
