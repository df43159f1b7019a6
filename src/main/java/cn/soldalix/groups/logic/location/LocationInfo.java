package cn.soldalix.groups.logic.location;

/**
 * A resolved place as {@link LocationHelper} reports it to a {@link LocationCallback}:
 * coordinates (bd09ll) and the administrative parts of the address.
 */
public class LocationInfo {

    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String address;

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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
