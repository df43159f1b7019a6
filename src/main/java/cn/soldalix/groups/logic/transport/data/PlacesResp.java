/*
 * A response carrying a list of places and a single place, each Place a plain record of ids,
 * group, floor, names, type, status and timestamps held in public fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlacesResp extends BaseResp {

    public ArrayList<Place> places;
    public Place place;

    public static class Place implements Serializable {
        /**
         * Ids are boxed Longs, so a missing value stays null instead of 0.
         */
        public Long id;
        /**
         * 学校id
         */
        public Long schoolId;
        /**
         * 群组id
         */
        public String groupId;
        /**
         * 群组名称
         */
        public String groupName;
        /**
         * 楼层
         */
        public String floorName;
        public Long cid;
        public String cname;
        public String name;
        public String type;

        public String status;

        /**
         * 创建时间
         */
        public String createTime;

        /**
         * 修改时间
         */
        public String modifyTime;
    }
}
