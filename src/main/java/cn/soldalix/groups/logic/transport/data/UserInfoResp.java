/*
 * Carries a reply's user record inside the BaseResp envelope, using ModifyMobileRequest.BodyInfo
 * as its shape.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A user's information.
 */
public class UserInfoResp extends BaseResp {

    private cn.soldalix.groups.logic.transport.data.ModifyMobileRequest.BodyInfo user;

    public cn.soldalix.groups.logic.transport.data.ModifyMobileRequest.BodyInfo getUser() {
        return user;
    }
}
