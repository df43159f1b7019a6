/*
 * Pairs a period's start and end dates with its title and an int kind, filled through setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.Date;

/**
 * A period (a day, week or month: type) from startDate to endDate, with the title it is shown
 * under ("Week 12", "March" ...), as the day/week/month pickers and plan screens use it.
 */
public class TitledDateRange {

    private String title;
    /**
     * The getters and setters hand over the Date objects themselves, so changing a returned Date
     * also changes this range.
     */
    private Date startDate;
    private Date endDate;
    /**
     * int, so a range built without setType has type 0.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
