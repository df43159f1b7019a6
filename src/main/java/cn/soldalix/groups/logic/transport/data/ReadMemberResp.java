/*
 * Models a reply listing members and whether they have read or joined, split into the root,
 * readed, members and questionMembers lists. Each getter returns its list as stored, not a copy,
 * and returns null when the input lacks that key.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class ReadMemberResp extends BaseResp {
    public ArrayList<MemberInfo> getReaded() {
        return readed;
    }

    public ArrayList<MemberInfo> getRoot() {
        return root;
    }

    private ArrayList<MemberInfo> root;
    private ArrayList<MemberInfo> readed;
    /**
     * Carried with no getter, so nothing here reads it.
     */
    private Long ts;

    /**
     * One member. readed and joined are strings, not booleans, and their values are passed through
     * as given.
     */
    public static class MemberInfo{
        private Long userId;
        private String name;
        private String avatar;
        private String readed;
        private String joined;
        private Long id;
        private String createTime;
        private Long msgId;

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Long getUserId() {
            return userId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getReaded() {
            return readed;
        }

        public String getJoined() {
            return joined;
        }
    }

    private java.util.ArrayList<MemberInfo> members;
    private java.util.ArrayList<MemberInfo> questionMembers;

    public java.util.ArrayList<MemberInfo> getMembers() {
        return members;
    }

    public java.util.ArrayList<MemberInfo> getQuestionMembers() {
        return questionMembers;
    }
}
