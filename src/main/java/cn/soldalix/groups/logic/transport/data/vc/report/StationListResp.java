package cn.soldalix.groups.logic.transport.data.vc.report;

/**
 * Stations as listed beside a traffic report.
 */
public class StationListResp {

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
