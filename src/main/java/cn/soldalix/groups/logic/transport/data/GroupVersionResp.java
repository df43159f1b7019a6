package cn.soldalix.groups.logic.transport.data;

/**
 * The version of a group's categories; the reply is cached as it comes.
 */
public class GroupVersionResp extends BaseResp {


}
