package cn.soldalix.groups.logic.transport.data;

/**
 * The common reply envelope (code and message) that many replies share.
 */
public class CommonResp extends BaseResp {


}
