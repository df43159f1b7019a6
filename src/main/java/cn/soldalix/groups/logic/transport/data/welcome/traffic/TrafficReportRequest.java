/*
 * Built write-only through one setter per field, then sent; no getters exist. Its field names
 * match those TrafficReportData reads, apart from the docking station pair, which that class has
 * no field for.
 */
package cn.soldalix.groups.logic.transport.data.welcome.traffic;

/**
 * A student's arrival traffic report, sent as the data of the report message: the arrival
 * station and time, means of transport and shift, and whether (and by which bus, for how many
 * persons) the student wants to be picked up at that station.
 */
public class TrafficReportRequest {

    private String stationId;
    private String stationName;
    private String stationTime;
    private String trafficTool;
    private String shift;
    /**
     * Boxed, so an unset flag stays null, while personCount, a primitive int, stays 0 when unset.
     */
    private Integer dockingFlag;
    private int personCount;
    private String busId;
    private String busName;
    /**
     * Separate from stationId and stationName and not copied from them here, so set both pairs
     * when the pick-up station is the arrival station.
     */
    private String dockingStationId;
    private String dockingStationName;

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStationTime(String stationTime) {
        this.stationTime = stationTime;
    }

    public void setTrafficTool(String trafficTool) {
        this.trafficTool = trafficTool;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public void setDockingFlag(Integer dockingFlag) {
        this.dockingFlag = dockingFlag;
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public void setDockingStationId(String dockingStationId) {
        this.dockingStationId = dockingStationId;
    }

    public void setDockingStationName(String dockingStationName) {
        this.dockingStationName = dockingStationName;
    }
}
