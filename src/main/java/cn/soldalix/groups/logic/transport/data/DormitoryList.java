/*
 * Dormitory response holding a list of places and a flat list of user relations. A place can nest
 * its own relations and child places in placeList, so places form a tree whose depth comes from
 * the JSON. Both nested types extend MultiTypeItem.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 宿舍信息
 */
@SuppressWarnings("unused")
public class DormitoryList extends BaseResp {
    public List<DormitoryPlace> dormitoryPlaceList;
    public List<DormitoryRelation> dormitoryUserRelations;

    public static class DormitoryRelation extends MultiTypeItem {
        public Integer cId;
        public Integer placeId;
        public Integer id;
        public Integer schoolId;
        public String avatar;
        public String createTime;
        public String floorName;
        public String groupId;
        public String groupName;
        public String placeName;
        public String name;
        public String userId;
        public String status;
    }

    public static class DormitoryPlace extends MultiTypeItem {
        /**
         * cId and cid are distinct fields, and JSON keys match case-sensitively, so each is filled
         * only from its own key.
         */
        public Integer cId;
        public Integer id;
        public Integer schoolId;
        public Integer cid;
        public Integer categoryId;
        public String floorNum;
        public String floorName;
        public String type;
        public String cname;
        public Integer count;
        public String name;
        public String createTime;
        public String groupId;
        public String status;
        public String modifyTime;
        /**
         * relations and placeList are null when absent, so any walk down the tree must check each
         * level for null.
         */
        public List<DormitoryRelation> relations;
        public List<DormitoryPlace> placeList;
    }
}
