/*
 * Reply carrying a list of ApprovalMetaData entries under metaDatas.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MetaDataResp extends BaseResp {
    public List<ApprovalMetaData> metaDatas;
}
