package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class UserListResp extends BaseResp {


}
