/*
 * Request body for an allotment, built through setters. The open object carries schoolid, groupid,
 * helpid, witnessid, userid, begin and end. The userAllot object names a group, a user, a record
 * id and a msgid. All values are Strings, and each nested object must be built and attached before
 * serialization.
 */
package cn.soldalix.groups.logic.transport.data;

public class AllotRequest extends BaseResp {
    private OpenInfo open;

    private AllotInfo userAllot;

    public void setOpen(OpenInfo open) {
        this.open = open;
    }

    public void setUserAllot(AllotInfo userAllot) {
        this.userAllot = userAllot;
    }

    public static class OpenInfo {
        private String schoolid;

        private String groupid;

        private String helpid;

        private String witnessid;

        private String userid;

        private String begin;

        private String end;

        /**
         * The setter names are camel case but the fields are all lower case. Gson's default naming
         * writes field names, so the keys come out as schoolid, groupid and so on.
         */
        public void setSchoolId(String schoolid) {
            this.schoolid = schoolid;
        }

        public void setGroupId(String groupid) {
            this.groupid = groupid;
        }

        public void setHelpId(String helpid) {
            this.helpid = helpid;
        }

        public void setWitnessId(String witnessid) {
            this.witnessid = witnessid;
        }

        public void setUserId(String userid) {
            this.userid = userid;
        }

        public void setBegin(String begin) {
            this.begin = begin;
        }

        public void setEnd(String end) {
            this.end = end;
        }
    }

    public static class AllotInfo {
        private String groupId;

        private String userId;

        private String id;

        private String msgid;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The setter writes msgid, so with default Gson naming the key is msgid. The sibling
         * fields groupId and userId keep their camel case.
         */
        public void setMsgId(String msgid) {
            this.msgid = msgid;
        }
    }

    /**
     * Has the same type as open but is a separate field. Each setter fills only its own field, so
     * the two appear in the output independently.
     */
    private cn.soldalix.groups.logic.transport.data.AllotRequest.OpenInfo openInfo;

    public void setOpenInfo(cn.soldalix.groups.logic.transport.data.AllotRequest.OpenInfo openInfo) {
        this.openInfo = openInfo;
    }
}
