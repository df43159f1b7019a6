/*
 * Contract list response holding two ContractItem lists, datas and contracts, read through
 * getters, and public CrmModifyRecord entries. Each ContractItem can be parsed from and written to
 * JSON on its own, and its products reuse ContractDetail.ContractProduct, so product handling is
 * the same as in a contract detail.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

public class ContractResp extends BaseResp {

    /**合同列表*/
    private List<ContractItem> datas;
    /**查询全部合同列表*/
    private List<ContractItem> contracts;
    public List<CrmModifyRecord> crmModifyRecords;

    public List<ContractItem> getDatas() {
        return datas;
    }

    public List<ContractItem> getContracts() {
        return contracts;
    }

    public static class ContractItem {
        /**
         * backAmount is a String while totalAmount and amount are Double, so comparing them needs
         * backAmount converted first.
         */
        private String backAmount;
        private Double totalAmount;
        private String content;
        private String number;

        public String getBackAmount() {
            return backAmount;
        }

        public Double getTotalAmount() {
            return totalAmount;
        }

        public String getContent() {
            return content;
        }

        public String getNumber() {
            return number;
        }

        public String name;
        public Long id;
        public String extension;
        //客户名称
        private String clientName;
        private Double amount;
        private String value;

        private List<ContractDetail.ContractProduct> products;


        /**
         * Returns null instead of throwing when Gson fails, after printing the stack trace, so
         * callers must check for null.
         */
        public static ContractItem parse(String str) {
            try {
                Gson gson = GsonUtil.getGson();
                return gson.fromJson(str, ContractItem.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        public List<ContractDetail.ContractProduct> getProducts() {
            return products;
        }

        public String getClientName() {
            return clientName;
        }

        /**
         * Counterpart of parse: serialises this item, products included, and returns null if Gson
         * throws.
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

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExtension() {
            return extension;
        }

        public Double getAmount() {
            return amount;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Change history entry made only of public fields, with no accessors.
     */
    public static class CrmModifyRecord {
        /**操作执行人，操作时间*/
        public String title;
        /**更改记录编号**/
        public String content;
        public String createTime;
    }
}
