// Stand-in for the Baidu location SDK's BDLocation: one location fix (latitude, longitude, accuracy
// radius and, when the client asked for addresses, the address parts).
package com.baidu.location;

/**
 * A plain holder of the values set on it; unlike the Baidu SDK's BDLocation, it has no location
 * type, address string or fix time.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private String city;
    private float radius;
    private String country;
    private String province;
    private String district;
    private String street;
    private String buildingName;
    private String floor;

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }
}
