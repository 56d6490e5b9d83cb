// Stand-in for the Baidu search SDK's SuggestionResult: the places offered for typed words.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    /**
     * No getter reads this list here, while the SDK offers getAllSuggestions().
     */
    List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public String address;
        public LatLng pt;
    }
}
