/*
 * Holds a school's stations as StationItem id and name pairs, which can be built or edited through
 * their setters. The class shares its simple name with the report package's StationListResp, whose
 * Station items have no setters, so check which one is imported.
 */
package cn.soldalix.groups.logic.transport.data.vc.traffic;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The pick-up stations of a school.
 */
public class StationListResp extends BaseResp {

    private List<StationItem> list;

    public List<StationItem> getList() {
        return list;
    }

    public static class StationItem {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
