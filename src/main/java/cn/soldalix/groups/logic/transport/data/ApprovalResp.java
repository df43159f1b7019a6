/*
 * Models an approval response: default approver categories, data blocks with a title, status, time
 * range and title/value rows, and approver metadata. ApprovalData converts to and from JSON
 * through the shared Gson from GsonUtil.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

public class ApprovalResp extends BaseResp {
    protected List<ApprovalPerson> treatDefaults;
    private List<ApprovalData> datas;
    private List<ApprovalMetaData> metaDatas;

    public List<ApprovalMetaData> getMetaDatas() {
        return metaDatas;
    }

    public void setMetaDatas(List<ApprovalMetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public List<ApprovalPerson> getTreatDefaults() {
        return treatDefaults;
    }

    public List<ApprovalData> getDatas() {
        return datas;
    }

    public static class ApprovalData {
        private String type;
        private String title;
        private String status;
        private String startTime;
        private String endTime;
        private Integer count;
        private List<ApprovalDatum> datas;

        /**
         * Returns null instead of throwing when parsing fails, after printing the stack trace, so
         * callers must check for null.
         */
        public static ApprovalData fromJson(String json) {
            ApprovalData approvalData = null;
            try {
                approvalData = GsonUtil.getGson().fromJson(json, ApprovalData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return approvalData;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public Integer getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }

        public List<ApprovalDatum> getDatas() {
            return datas;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * Likewise yields null if serialization throws.
         */
        public String toJson() {
            String json = null;
            try {
                json = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Declared without static, so constructing one in code needs an enclosing ApprovalResp
     * instance, unlike the static nested classes here.
     */
    public class ApprovalDatum {
        private String title;

        private String value;

        private Long categoryId;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public Long getCategoryId() {
            return categoryId;
        }
    }

    /**
     * Reuses every field of CategoryResp.Category and adds two approver lists; toUsers is public
     * and has a setter, while executorUsers has only a getter.
     */
    public static class ApprovalPerson extends CategoryResp.Category {
        public List<ApprovalMetaData> toUsers;

        private List<ApprovalMetaData> executorUsers;

        public List<ApprovalMetaData> getExecutorUsers() {
            return executorUsers;
        }

        public List<ApprovalMetaData> getToUsers() {
            return toUsers;
        }

        public void setToUsers(List<ApprovalMetaData> toUsers) {
            this.toUsers = toUsers;
        }
    }

}
