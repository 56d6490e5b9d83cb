/*
 * Carries one point picked on the map. It holds latitude and longitude as doubles, plus optional
 * address parts from country down to floor, each read and written through a plain getter and
 * setter. Because it is Serializable, the whole object can travel in an Intent extra and come back
 * through onActivityResult.
 */
package com.wx45.app.bean;

import java.io.Serializable;

/**
 * 地图选点的结果（MapActivity 以 "locationInfo" 返回）
 */
public class SelectLocationInfo implements Serializable {
    /**
     * Both coordinates are 0.0 until a setter runs, so an object that was never filled reports the
     * point 0,0 rather than "no location".
     */
    private double lat;
    private double lon;
    /**
     * The address strings stay null until set, so readers must expect null for any part the picker
     * did not fill.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String buildingName;
    private String floor;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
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
