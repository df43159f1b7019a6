// Stand-in for Baidu Map SDK's PoiSearch: no search service here; a request is not sent and no
// result comes back.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
