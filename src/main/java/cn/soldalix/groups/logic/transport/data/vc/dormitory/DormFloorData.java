/*
 * Holds one list of floors read through getFloors. DormFloor has getters only, so nothing shown
 * writes its fields.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The floors of a dorm building with how many of their beds are taken.
 */
public class DormFloorData extends BaseResp {

    private List<DormFloor> floors;

    public List<DormFloor> getFloors() {
        return floors;
    }

    public static class DormFloor {
        private Long id;
        private String name;
        /**
         * Primitive ints, so a missing count reads as 0, and a floor with no data reads as 0 of 0.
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
