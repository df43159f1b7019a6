/*
 * Response carrying a ts value and a msgId. MessageQuery is a separate holder of user id, group id
 * and type that callers fill only through setters.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageQueryResp extends BaseResp {
    private Long ts;

    public Long getTs() {
        return ts;
    }

    public static class MessageQuery {
        private String userId;
        private String groupId;
        private String type;
        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    private String msgId;

    public String getMsgId() {
        return msgId;
    }
}
