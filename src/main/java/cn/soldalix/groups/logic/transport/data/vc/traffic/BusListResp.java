/*
 * Holds a station's bus shifts as id and name items. BusItem has setters as well as getters, so
 * code can build or edit an item. The list itself has only a getter and comes back as held, null
 * when absent.
 */
package cn.soldalix.groups.logic.transport.data.vc.traffic;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The school bus shifts of a station.
 */
public class BusListResp extends BaseResp {

    private List<BusItem> list;

    public List<BusItem> getList() {
        return list;
    }

    public static class BusItem {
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
