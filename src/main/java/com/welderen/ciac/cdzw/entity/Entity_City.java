/*
 * Plain mutable holder for a located city: coordinates, a Baidu city id, a name and an address.
 */
package com.welderen.ciac.cdzw.entity;

/**
 * A located city, kept as JSON by MyApplication.
 */
public class Entity_City {
    /**
     * Doubles default to 0.0, so an unset position reads as 0, 0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    /**
     * With a default Gson, like the one JsonUtil builds, the field names are the JSON keys, so
     * renaming a field changes the stored form.
     */
    private String baiduCityId;
    private String name;
    private String addr;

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

    public String getBaiduCityId() {
        return baiduCityId;
    }

    public void setBaiduCityId(String baiduCityId) {
        this.baiduCityId = baiduCityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
