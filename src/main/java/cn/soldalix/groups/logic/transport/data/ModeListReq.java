/*
 * Serves as both request and reply for display modes: the school and category ids go out as Longs,
 * and the modes list comes back or is sent with the chosen statuses.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A request for a terminal's display modes (school, category and the modes chosen).
 */
public class ModeListReq extends BaseResp {

    /**
     * Mirrors the school and category ids as strings, unlike the Long fields of the outer request.
     */
    public static class Mode {

    private String categoryId;
    private String description;
    private String name;
    private String schoolId;
    private String status;
    private String type;

    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Set status before sending the modes back to mark which ones are chosen.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    /**
     * Together with setSchoolId and setType it lets a mode be built on the client before it is
     * sent.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setType(String type) {
        this.type = type;
    }
}

    /**
     * Null until parsed or set with setModes; the list is kept as given, not copied.
     */
    private java.util.List<cn.soldalix.groups.logic.transport.data.ModeListReq.Mode> modes;

    public java.util.List<cn.soldalix.groups.logic.transport.data.ModeListReq.Mode> getModes() {
        return modes;
    }

    public void setModes(java.util.List<cn.soldalix.groups.logic.transport.data.ModeListReq.Mode> modes) {
        this.modes = modes;
    }

    /**
     * Long ids of the request, separate from each Mode's string ids.
     */
    private Long categoryId;
    private Long schoolId;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }
}
