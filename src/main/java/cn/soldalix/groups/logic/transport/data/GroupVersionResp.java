package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class GroupVersionResp extends BaseResp {


}
