/*
 * Body for reporting use records, holding a single record, a list of them, or both. Each record
 * has an app type, group, type, message id, extension and user id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class UseRecordRequest extends BaseResp {

    private UseRecord useRecord;
    private List<UseRecord> useRecords;

    public void setUseRecord(UseRecord useRecord) {
        this.useRecord = useRecord;
    }

    public void setUseRecords(List<UseRecord> useRecords) {
        this.useRecords = useRecords;
    }

    public static class UseRecord {

        private String appType;
        private String groupId;
        private Integer type;
        private String msgId;
        public String extension;
        public Long userId;

        /**
         * Takes an int that is boxed into the Integer field; until this is called, type stays
         * null.
         */
        public void setType(int type) {
            this.type = type;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
