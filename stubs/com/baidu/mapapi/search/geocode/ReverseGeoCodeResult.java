// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a point, whole and in parts.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    String address;
    /**
     * No getter exposes these parts here, while the SDK returns them through getAddressDetail().
     */
    AddressComponents addressComponents;

    public static class AddressComponents {
        public String countryName;
        public String province;
        public String city;
        public String district;
        public String street;
    }

    public String getAddress() {
        return address;
    }
}
