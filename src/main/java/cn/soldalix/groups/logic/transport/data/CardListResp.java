/*
 * Reply listing card users; each CardUser holds user, group, sex, avatar, name and MAC address
 * fields, of which only the user id and MAC address have getters, though Gson still fills the
 * rest.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CardListResp extends BaseResp {

    private List<CardUser> cards;
    public List<CardUser> getCards() {
        return cards;
    }

    public static class CardUser{
        private Long userId;
        private String groupName;
        private String userType;
        private Integer sex;
        private String avatar;
        private String userName;
        private String macAddress;

        public Long getUserId() {
            return userId;
        }

        public String getMacAddress() {
            return macAddress;
        }
    }
}
