/*
 * Leave-rule response for one group: the rule text, its value/remark entries, two people lists and
 * extra metadata, all public fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class LeaveRuleData extends BaseResp {

    public String groupId;

    public String rule;

    public List<RuleDatum> datas;

    public List<GroupRelationInfo> persons;

    public List<GroupRelationInfo> teacherLeavePersons;

    public List<MetaData> metaDatas;


    public static class RuleDatum {
        public String value;
        public String remark;
    }
}
