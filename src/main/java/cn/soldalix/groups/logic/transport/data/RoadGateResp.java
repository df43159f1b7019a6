/*
 * Reuses the gate and binding entry types of VRoadGateResp as two public fields, set directly
 * without accessors.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A road gate sent to the server: the gate itself when it is added or edited, or one of its
 * bindings when a binding is changed.
 */
public class RoadGateResp extends BaseResp {

    public VRoadGateResp.VRoadGateEntry vRoadGate;

    public VRoadGateResp.VRoadGateBindEntry vRoadGateBind;
}
