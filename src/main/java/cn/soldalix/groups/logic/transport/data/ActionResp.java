package cn.soldalix.groups.logic.transport.data;

/**
 * The answer to an action on a message.
 */
public class ActionResp extends BaseResp {


}
