/*
 * Holds one report as read from JSON, with getters only, so only reflection fills its fields. Most
 * fields can be read through two getters: a plain one and a station- or docking-named alias that
 * returns the same field, so both names always agree. The report's limits sit two levels down,
 * reached by getReportItem and then getTimeInfo, and either step may return null.
 */
package cn.soldalix.groups.logic.transport.data.vc.traffic;

/**
 * The JSON of a traffic report ("报到交通") a school publishes and a student fills: the report's
 * id and status, its item (title, report and docking dates, time limits) and what the student
 * reported (station, station time, whether docking is wanted). Flags are
 * Constants.FindInterfaceFlags values.
 */
public class TrafficReportData {

    private Long id;
    /**
     * A boxed Integer, so it is null when absent, and comparing it with an int unboxes it and
     * throws on null. The same holds for dockingFlag and the time info's status.
     */
    private Integer status;
    private TrafficReportItem reportItem;
    private String stationId;
    private String stationName;
    private String stationTime;
    private Integer dockingFlag;

    public Long getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    public TrafficReportItem getReportItem() {
        return reportItem;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationTime() {
        return stationTime;
    }

    public Integer getDockingFlag() {
        return dockingFlag;
    }

    /** What the student reported besides the station: means of transport, shift, pickup. */
    private String trafficTool;
    private String shift;
    /**
     * A primitive int, so a report without a count reads as 0 through both getPersonCount and
     * getDockingPersonCount.
     */
    private int personCount;
    /**
     * busId has no alias getter, unlike busName.
     */
    private String busId;
    private String busName;

    public String getTrafficTool() {
        return trafficTool;
    }

    public String getShift() {
        return shift;
    }

    public int getPersonCount() {
        return personCount;
    }

    public String getBusId() {
        return busId;
    }

    public String getBusName() {
        return busName;
    }

    /** The station's name (stationName). */
    public String getStationAddress() {
        return stationName;
    }

    /**
     * Alias of getStationTime that reads the same stationTime field.
     */
    public String getStationDate() {
        return stationTime;
    }

    /**
     * Alias of getTrafficTool. The station-named getters read the trafficTool and shift fields,
     * not separate station data.
     */
    public String getStationTool() {
        return trafficTool;
    }

    public String getStationShift() {
        return shift;
    }

    /** Whether the student asked to be picked up (a Constants.FindInterfaceFlags value). */
    public Integer getReceiveFlag() {
        return dockingFlag;
    }

    /**
     * Alias of getPersonCount; both read personCount.
     */
    public int getDockingPersonCount() {
        return personCount;
    }

    /** The pickup bus (shift) chosen. */
    public String getDockingBusName() {
        return busName;
    }

    /** What the report asks: its title, dates and time limits. */
    public static class TrafficReportItem {
        private String title;
        private String startTime;
        private String endTime;
        private String startDate;
        private String endDate;
        /**
         * Null when the report carries no time info, so check it before reading type or editable.
         */
        private TrafficReportTime timeInfo;

        public String getTitle() {
            return title;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public TrafficReportTime getTimeInfo() {
            return timeInfo;
        }

        /** The report's deadline and time, and whether it is still open. */
        public static class TrafficReportTime {
            /**
             * Deadline and time are kept as text, and nothing here compares them with the clock.
             */
            private String expireTime;
            private String dateTime;
            private Integer status;

            public String getExpireTime() {
                return expireTime;
            }

            public String getDateTime() {
                return dateTime;
            }

            public Integer getStatus() {
                return status;
            }

            /** The kind of time limit (a Constants.FindInterfaceFlags value) and whether the report may still be changed. */
            private int type;
            /**
             * A primitive boolean, so a time info without it reads as not editable.
             */
            private boolean editable;

            public int getType() {
                return type;
            }

            public boolean isEditable() {
                return editable;
            }
        }
    }
}
