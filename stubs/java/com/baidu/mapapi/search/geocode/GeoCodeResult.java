// Stand-in for Baidu Map SDK's GeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Both getters give null in this stub, as nothing sets the fields; in the SDK they carry the
 * geocode answer.
 */
public class GeoCodeResult {
    private LatLng location;
    private String address;

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }
}
