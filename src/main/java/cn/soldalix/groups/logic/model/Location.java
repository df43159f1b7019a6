/*
 * Holds one place and carries it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and CREATOR lets the framework
 * rebuild instances from a parcel.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * A place attached to a message or a sign-in: its name, address and coordinates.
 */
public class Location implements Parcelable {

    private String address;
    /**
     * Kept apart from latitude and longitude: no setter updates the other form, so callers must
     * set both themselves.
     */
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

    public Location() {
    }

    protected Location(Parcel in) {
        // Reads must follow the order of writeToParcel exactly, or values land in the wrong
        // fields.
        address = in.readString();
        // The class loader of LatLng is passed so its Parcelable class can be found; a null
        // written value reads back as null.
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeParcelable(latLng, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
