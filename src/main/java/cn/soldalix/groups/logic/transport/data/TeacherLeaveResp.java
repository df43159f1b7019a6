/*
 * Response holding the list of people on teacher leave, with a getter and a setter and nothing
 * more.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TeacherLeaveResp extends BaseResp {

    private List<GroupRelationInfo> teacherLeavePersons;

    public List<GroupRelationInfo> getTeacherLeavePersons() {
        return teacherLeavePersons;
    }

    public void setTeacherLeavePersons(List<GroupRelationInfo> teacherLeavePersons) {
        this.teacherLeavePersons = teacherLeavePersons;
    }
}
