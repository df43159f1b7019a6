package cn.soldalix.groups.logic.api;

/**
 * TODO
 */
public interface CRMServer {
}
