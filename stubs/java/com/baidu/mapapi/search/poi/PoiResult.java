// Stand-in for Baidu Map SDK's PoiResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private List<PoiInfo> allPoi;

    /**
     * Always null in this stub, since nothing sets the list; the SDK returns the places the search
     * found.
     */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
