// Stand-in for what the Baidu location service and geocoder know about places (not part of the real
// SDK): a small fixed table of Chinese cities. LocationClient reports the row named by the system
// property "baidu.location" (a city name, "上海" or "上海市"), or the first row; GeoCoder answers a
// reverse geocode with the address of the row nearest to the asked point.
package com.baidu.location;

public final class PlaceTable {

    public static final class Place {
        public final String city;
        public final double latitude;
        public final double longitude;
        public final String address;

        Place(String city, double latitude, double longitude, String address) {
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }
    }

    private static final Place[] PLACES = {
        new Place("北京市", 39.915, 116.404, "北京市东城区东长安街"),
        new Place("上海市", 31.230, 121.474, "上海市黄浦区人民大道"),
        new Place("广州市", 23.129, 113.264, "广东省广州市越秀区府前路"),
        new Place("深圳市", 22.543, 114.058, "广东省深圳市福田区福中三路"),
        new Place("杭州市", 30.274, 120.155, "浙江省杭州市上城区解放东路"),
        new Place("成都市", 30.572, 104.066, "四川省成都市青羊区人民南路"),
    };

    private PlaceTable() {
    }

    /** The place chosen by the system property "baidu.location", or the first row. */
    public static Place current() {
        String name = System.getProperty("baidu.location");
        if (name != null) {
            for (Place place : PLACES) {
                if (place.city.startsWith(name.trim())) {
                    return place;
                }
            }
        }
        return PLACES[0];
    }

    /** The place nearest to the given point. */
    public static Place nearest(double latitude, double longitude) {
        Place best = PLACES[0];
        double bestDistance = Double.MAX_VALUE;
        double cos = Math.cos(Math.toRadians(latitude));
        for (Place place : PLACES) {
            double dLat = place.latitude - latitude;
            double dLng = (place.longitude - longitude) * cos;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }
}
