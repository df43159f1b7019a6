/*
 * Lists the users for a substitution course, each entry holding a group id, user id and name.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SubstitutionCourseUserResp extends BaseResp {

    //数据列表
    public ArrayList<User> datas;

    public class User implements Serializable {
        public String groupId;
        public String userId;
        public String name;
    }
}
