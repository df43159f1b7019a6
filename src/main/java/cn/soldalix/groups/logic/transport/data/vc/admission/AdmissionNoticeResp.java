package cn.soldalix.groups.logic.transport.data.vc.admission;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * Reply of an admission notice's detail or of one receiver's notice
 * (AdmissionServer.getAdmissionNoticeDetail / getAdmissionNoticePerson). No screen reads more
 * than the reply's code yet, so only the envelope is mapped.
 */
public class AdmissionNoticeResp extends BaseResp {
}
