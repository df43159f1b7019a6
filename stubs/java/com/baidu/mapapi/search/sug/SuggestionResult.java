// Stand-in for Baidu Map SDK's SuggestionResult: the places that match typed words.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
    private List<SuggestionInfo> allSuggestions;

    /**
     * Always null in this stub, since nothing sets the list; the SDK returns the places that match
     * the typed words.
     */
    public List<SuggestionInfo> getAllSuggestions() {
        return allSuggestions;
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public String address;
        public String uid;
        public LatLng pt;
    }
}
