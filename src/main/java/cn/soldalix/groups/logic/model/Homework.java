package cn.soldalix.groups.logic.model;

/**
 * TODO
 */
public class Homework {

    private String timestamp;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public String toJson() {
        return new com.google.gson.Gson().toJson(this);
    }
}
