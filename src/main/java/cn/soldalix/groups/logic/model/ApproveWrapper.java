package cn.soldalix.groups.logic.model;

/**
 * TODO
 */
public class ApproveWrapper {


}
