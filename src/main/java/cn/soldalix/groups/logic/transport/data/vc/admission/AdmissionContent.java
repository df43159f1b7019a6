/*
 * Holds an admission notice's content as plain strings with getters and setters, read and written
 * as JSON. Unlike AdmissionTemplate, subjects is one piece of text, and the bounds of the
 * reporting period are strings, not Date objects.
 */
package cn.soldalix.groups.logic.transport.data.vc.admission;

/**
 * The content of an admission notice, carried as JSON: its cover (background and logo), title,
 * length of schooling, reporting period, subjects (text) and details.
 */
public class AdmissionContent {

    private String background;
    private String logo;
    private String title;
    private String yearSystem;
    /**
     * startTime and endTime are stored as given and no format is checked, so comparing or ordering
     * them needs parsing first.
     */
    private String startTime;
    private String endTime;
    /**
     * A single string, not a list; splitting it into subject names is up to the reader.
     */
    private String subjects;
    private String detail;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYearSystem() {
        return yearSystem;
    }

    public void setYearSystem(String yearSystem) {
        this.yearSystem = yearSystem;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
