/*
 * Models a place list reply whose Place entries can also be built on the client as id references
 * or named, ticked rows.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Places a broadcast or reservation can use.
 */
public class PlaceListResp2 extends BaseResp {

    /**
     * The constructors let the client make places that do not come from the server.
     */
    public static class Place {

    private String groupId;
    private int id;
    private String name;

    /**
     * Leaves every field unset, so the object can be filled by parsing.
     */
    public Place() {
    }

    /**
     * A place that carries only its id (as a reference in a request).
     */
    public Place(int id) {
        // Leaves name and groupId null; only the id is sent.
        this.id = id;
    }

    /** A named entry (such as the "select all" row of a place list). */
    public Place(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Place(int id, String name, boolean isChecked) {
        this(id, name);
        // Reuses the two-argument constructor, then sets the tick.
        this.isChecked = isChecked;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Public and false by default; set through the three-argument constructor or by direct writes.
     */
    public boolean isChecked;
}

    private java.util.List<Place> places;

    /**
     * Null when the reply has no places.
     */
    public java.util.List<Place> getPlaces() {
        return places;
    }
}
