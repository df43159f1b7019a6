package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class UserInfoResp extends BaseResp {

    private cn.soldalix.groups.logic.transport.data.ModifyMobileRequest.BodyInfo user;

    public cn.soldalix.groups.logic.transport.data.ModifyMobileRequest.BodyInfo getUser() {
        return user;
    }
}
