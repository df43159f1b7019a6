/*
 * Response for CRM client details: a list of ClientInfo entries and an active rate string.
 * ClientInfo extends GroupInfo with client fields and has its own JSON methods. Those methods
 * catch any exception, print its stack trace and return null instead of throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * CRM客户详情
 */
public class CrmClientInfoResp extends BaseResp {

    private List<ClientInfo> clients;
    /**
     * The rate is a String, so any numeric use needs parsing by the caller.
     */
    private String activeRate;

    public List<ClientInfo> getClients() {
        return clients;
    }

    public String getActiveRate() {
        return activeRate;
    }

    /**
     * 客户信息
     */
    public static class ClientInfo extends GroupInfo {

        /**
         * 客户编号
         */
        private String num;

        private String productName;

        private String unit;

        private List<MetaData> metaDatas;

        private List<GroupRelationInfo> relations;

        private Long clientId;

        private String clientName;

        public Long getClientId() {
            return clientId;
        }

        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }


        /**
         * Parses with GsonUtil's Gson into a ClientInfo. On any exception, including malformed
         * JSON, it prints the trace and returns null, so callers must null-check the result.
         */
        public static ClientInfo fromJson5(String json) {
            ClientInfo clientInfo;
            try {
                clientInfo = GsonUtil.getGson().fromJson(json, ClientInfo.class);
            } catch (Exception e) {
                clientInfo = null;
                e.printStackTrace();
            }
            return clientInfo;
        }

        /**
         * Overrides GroupInfo.toJson10 to serialize this object, inherited GroupInfo fields
         * included, and to return null rather than throw when serialization fails.
         */
        @Override
        public String toJson10() {
            String json;
            try {
                json = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        public void setMetaDatas(List<MetaData> metaDatas) {
            this.metaDatas = metaDatas;
        }

        public List<MetaData> getMetaDatas() {
            return metaDatas;
        }
    }
}
