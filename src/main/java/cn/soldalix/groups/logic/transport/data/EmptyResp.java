package cn.soldalix.groups.logic.transport.data;

/**
 * A reply that carries only the common envelope (code and message).
 */
public class EmptyResp extends BaseResp {
}
