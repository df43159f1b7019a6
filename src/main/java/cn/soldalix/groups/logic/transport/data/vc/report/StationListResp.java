/*
 * Holds a report's stations as id and name pairs read through getters only. The simple name
 * StationListResp is also used in the traffic package, so an import must name the intended
 * package.
 */
package cn.soldalix.groups.logic.transport.data.vc.report;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The stations a traffic report can be shown for.
 */
public class StationListResp extends BaseResp {

    private List<Station> stations;

    public List<Station> getStations() {
        return stations;
    }

    /**
     * One station of a report.
     */
    public static class Station {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
