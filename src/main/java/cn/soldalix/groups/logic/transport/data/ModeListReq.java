package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class ModeListReq {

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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }
}

    private java.util.List<cn.soldalix.groups.logic.transport.data.ModeListReq.Mode> modes;

    public java.util.List<cn.soldalix.groups.logic.transport.data.ModeListReq.Mode> getModes() {
        return modes;
    }

    public void setModes(java.util.List<cn.soldalix.groups.logic.transport.data.ModeListReq.Mode> modes) {
        this.modes = modes;
    }
}
