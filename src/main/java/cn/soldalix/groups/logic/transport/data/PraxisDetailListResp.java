package cn.soldalix.groups.logic.transport.data;

/**
 * The details of praxis answers; the reply is cached as it comes.
 */
public class PraxisDetailListResp extends BaseResp {


}
