/*
 * Response body listing member groups. Each MemberGroup pairs a group name with its members, and
 * each Member carries a name, avatar and user ID. Member is a static class with a name setter, so
 * it can be created and renamed on its own, while MemberGroup is an inner class with getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 成员分组列表
 */

public class MemberGroupListResp extends BaseResp {

    public class MemberGroup{
        private String name;
        private List<Member> datas;

        public String getName() {
            return name;
        }

        public List<Member> getDatas() {
            return datas;
        }
    }

    public static class Member{
        private String name;
        private String avatar;
        private String userId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserId() {
            return userId;
        }
    }

    private List<MemberGroup> datas;

    public List<MemberGroup> getDatas() {
        return datas;
    }
}
