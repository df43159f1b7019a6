/*
 * Response body listing groups of users for an exercise. Each PraxisGroup has a name, a type and
 * its users, and each PraxisUser carries a name, an avatar and a free-text data value. Both nested
 * types are non-static inner classes with getters only, and a PraxisUser's user ID and group ID
 * have no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 成员分组列表
 */

public class PraxisGroupListResp extends BaseResp {

    public class PraxisGroup{
        private String name;
        private String type;
        private List<PraxisUser> datas;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public List<PraxisUser> getDatas() {
            return datas;
        }
    }

    public class PraxisUser {
        private Long userId;
        private String name;
        private String groupId;
        private String avatar;
        private String data;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getData() {
            return data;
        }
    }

    private List<PraxisGroup> datas;

    public List<PraxisGroup> getDatas() {
        return datas;
    }
}
