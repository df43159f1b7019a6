/*
 * Carries a student archive between JSON and the screens. toJson writes every field with a new
 * Gson, and parse reads it back, returning null for blank or malformed text. Posts, hobbies and
 * clothing sizes are Category objects, while hobbies2, personalGoal and targetSchool are plain
 * strings. archivesId, id and targetSchool have setters only, so they go into the JSON but cannot
 * be read back through this class.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A student's archive (body and hobby data), sent as JSON.
 */
public class ArchivesInfo {

    /**
     * Gson leaves null fields out by default, so a list that was never set is missing from
     * toJson's output.
     */
    private java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> classPost;
    private java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> hobbies;
    /**
     * hobbies2 and personalGoal have getters but no setters, so only parse can fill them.
     */
    private String hobbies2;
    private String personalGoal;
    private java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> schoolPost;
    private cn.soldalix.groups.logic.transport.data.CategoryResp.Category shoeSize;
    private cn.soldalix.groups.logic.transport.data.CategoryResp.Category uniformDownSize;
    private cn.soldalix.groups.logic.transport.data.CategoryResp.Category uniformUpSize;
    /**
     * The ids are primitive longs, so an unset id is written as 0 rather than left out the way
     * null fields are.
     */
    private long archivesId;
    private long id;
    private String targetSchool;

    public java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> getClassPost() {
        return classPost;
    }

    public void setClassPost(java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> classPost) {
        this.classPost = classPost;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> getHobbies() {
        return hobbies;
    }

    public void setHobbies(java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> hobbies) {
        this.hobbies = hobbies;
    }

    public String getHobbies2() {
        return hobbies2;
    }

    public String getPersonalGoal() {
        return personalGoal;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> getSchoolPost() {
        return schoolPost;
    }

    public void setSchoolPost(java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> schoolPost) {
        this.schoolPost = schoolPost;
    }

    public cn.soldalix.groups.logic.transport.data.CategoryResp.Category getShoeSize() {
        return shoeSize;
    }

    public void setShoeSize(cn.soldalix.groups.logic.transport.data.CategoryResp.Category shoeSize) {
        this.shoeSize = shoeSize;
    }

    public cn.soldalix.groups.logic.transport.data.CategoryResp.Category getUniformDownSize() {
        return uniformDownSize;
    }

    public void setUniformDownSize(cn.soldalix.groups.logic.transport.data.CategoryResp.Category uniformDownSize) {
        this.uniformDownSize = uniformDownSize;
    }

    public cn.soldalix.groups.logic.transport.data.CategoryResp.Category getUniformUpSize() {
        return uniformUpSize;
    }

    public void setUniformUpSize(cn.soldalix.groups.logic.transport.data.CategoryResp.Category uniformUpSize) {
        this.uniformUpSize = uniformUpSize;
    }

    public void setArchivesId(long archivesId) {
        this.archivesId = archivesId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTargetSchool(String targetSchool) {
        this.targetSchool = targetSchool;
    }
    public String toJson() {
        // Writes all non-transient, non-static fields, including private ones that have no getter.
        return new com.google.gson.Gson().toJson(this);
    }
    public static ArchivesInfo parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // Keys missing from the JSON leave fields at null or 0; malformed text raises
            // JsonParseException, which is turned into null.
            return new com.google.gson.Gson().fromJson(json, ArchivesInfo.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
