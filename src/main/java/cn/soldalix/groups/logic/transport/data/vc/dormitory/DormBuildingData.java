/*
 * Holds one list of buildings read through getBuildings. DormBuilding exposes id, name and bed
 * counts through getters only, so nothing shown writes them.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The buildings of a dorm selection with how many of their beds are taken.
 */
public class DormBuildingData extends BaseResp {

    private List<DormBuilding> buildings;

    public List<DormBuilding> getBuildings() {
        return buildings;
    }

    public static class DormBuilding {
        private Long id;
        private String name;
        /**
         * Primitive ints, so a count missing from the response reads as 0, not null.
         */
        private int totalCount;
        private int usedCount;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getUsedCount() {
            return usedCount;
        }
    }
}
