package cn.soldalix.groups.logic.transport.data.vc.admission;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * Reply listing the groups admission notices were sent to (AdmissionServer.getFilterGroups).
 * No screen reads more than the reply's code yet, so only the envelope is mapped.
 */
public class AdmissionFilterGroupsResp extends BaseResp {
}
