package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class ClassroomResp extends BaseResp {


}
