/*
 * Collects an admission notice's parts as the editor fills them, to be turned into JSON for the
 * preview. Every field is optional and nothing is derived or checked, so the preview must accept
 * any part being missing.
 */
package cn.soldalix.groups.logic.transport.data.vc.admission;

import java.util.Date;
import java.util.List;

/**
 * An admission notice as filled in so far, handed to the preview as JSON: logo, background,
 * title, subject names, reporting period and details. Unset parts stay null.
 */
public class AdmissionTemplate {

    private String logo;
    private String background;
    private String title;
    /**
     * Subject names as a list, one per subject. It is null until set, and no empty list is created
     * by default.
     */
    private List<String> subjects;
    /**
     * Dates here, unlike the strings of AdmissionContent, so their JSON form depends on the
     * serializer's date format.
     */
    private Date startTime;
    private Date endTime;
    private String content;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<String> subjects) {
        this.subjects = subjects;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
