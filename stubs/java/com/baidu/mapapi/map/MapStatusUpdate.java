// Stand-in for Baidu Map SDK's MapStatusUpdate: a centre, box or zoom for a map that draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    final LatLng target;
    final LatLngBounds bounds;
    final float zoom;

    MapStatusUpdate(LatLng target, LatLngBounds bounds, float zoom) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
    }
}
