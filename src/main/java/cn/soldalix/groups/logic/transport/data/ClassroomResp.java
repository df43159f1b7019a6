package cn.soldalix.groups.logic.transport.data;

/**
 * The team information of a classroom, posted as it stands.
 */
public class ClassroomResp extends BaseResp {


}
