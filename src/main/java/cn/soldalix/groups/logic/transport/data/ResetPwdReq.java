/*
 * Builds a reset request naming a group and one user by user id and student number, using public
 * fields set directly.
 */
package cn.soldalix.groups.logic.transport.data;

public class ResetPwdReq extends BaseResp {

    /**
     * 群id
     * user : {"userId":"","studentNo":""}
     */

    public String groupId;
    public GroupUserInfo user;

    public static class GroupUserInfo{

        public String userId;
        public String studentNo;

    }
}
