package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class CommonResp extends BaseResp {


}
