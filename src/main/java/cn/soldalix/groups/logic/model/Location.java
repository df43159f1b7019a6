package cn.soldalix.groups.logic.model;

import com.baidu.mapapi.model.LatLng;

/**
 * A place attached to a message or a sign-in: its name, address and coordinates.
 */
public class Location {

    private String address;
    private LatLng latLng;
    private double latitude;
    private double longitude;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
