package cn.soldalix.groups.logic.transport.data;

/**
 * The user list of a group; the reply is cached as it comes.
 */
public class UserListResp extends BaseResp {


}
