/*
 * Extends the shared location result with province, city and district text; all three are plain
 * holders with no checks or derivation, and each stays null until its setter is called.
 */
package cn.soldalix.groups.logic.location;

/**
 * A resolved place as {@link LocationHelper} reports it to a {@link LocationCallback}: the
 * location result with the administrative parts of the address.
 */
public class LocationInfo extends LocationCallbacks.LocationResult {

    private String province;
    private String city;
    private String district;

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
}
