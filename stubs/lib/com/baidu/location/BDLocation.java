package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served): one located position with its city and
 * address, as LocationClient reads them from Android's LocationManager and Geocoder.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private String city;
    private String cityCode;
    private String addrStr;

    public BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
