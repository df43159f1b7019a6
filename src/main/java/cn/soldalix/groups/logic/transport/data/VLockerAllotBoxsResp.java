/*
 * Reports how boxes are allotted across groups: a summary object plus one GroupsAllotBox per group
 * with its allotted and total counts.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

public class VLockerAllotBoxsResp extends BaseResp {

    /**
     * Neither field has an accessor in this class; the list starts null and stays so when the
     * response omits it.
     */
    private VLockerBoxsResp.BoxSummary sumData;
    private List<GroupsAllotBox> groupsAllotBoxs = null;

    public class GroupsAllotBox implements Serializable {

        /**
         * allotnum and totalnum are boxed Longs, so a missing count reads as null rather than 0;
         * check before arithmetic such as totalnum minus allotnum.
         */
        private Long allotnum;
        private String gname;
        private String groupId;
        private Long id;
        private Long schoolId;
        private Long totalnum;

        public Long getAllotnum() {
            return allotnum;
        }

        public void setAllotnum(Long allotnum) {
            this.allotnum = allotnum;
        }

        public String getGname() {
            return gname;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public Long getTotalnum() {
            return totalnum;
        }

        public void setTotalnum(Long totalnum) {
            this.totalnum = totalnum;
        }

    }

}
