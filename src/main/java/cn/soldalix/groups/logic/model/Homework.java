/*
 * Adds a timestamp string to the message model; toJson builds a new Gson on each call, so the JSON
 * holds the inherited fields too.
 */
package cn.soldalix.groups.logic.model;

/**
 * A homework assignment as the publish screen hands it back (the message's model fields),
 * carried as JSON.
 */
public class Homework extends Message2 {

    private String timestamp;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public String toJson() {
        return new com.google.gson.Gson().toJson(this);
    }
}
