/*
 * Models the school's dormitories as a list of buildings, each holding its dormitories as
 * DormitoryInfo rows. Only name and type can be set, which lets one info type stand for both a
 * dormitory row and a building row wrapped by DormitoryNode.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * A school's dorm buildings and the dormitories in each.
 */
public class DormitoryListResp extends BaseResp {

    private List<DormitoryBuilding> buildings;

    public List<DormitoryBuilding> getBuildings() {
        return buildings;
    }

    public static class DormitoryBuilding {
        private List<DormitoryInfo> dormitories;

        public List<DormitoryInfo> getDormitories() {
            return dormitories;
        }

        /**
         * One dormitory and the building it is in; type is 1 for a building row and 0 for a
         * dormitory row when the list is shown as a tree.
         */
        public static class DormitoryInfo {
            private Long id;
            private String name;
            private String buildingName;
            /**
             * A primitive int, so a row never given a type is 0, which is a dormitory row.
             */
            private int type;

            public Long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /**
             * Lets code relabel a received row, while id and buildingName keep the values
             * received.
             */
            public void setName(String name) {
                this.name = name;
            }

            public String getBuildingName() {
                return buildingName;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
