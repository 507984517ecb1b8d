/*
 * Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location), which the registry
 * does not serve: one location result as LocationClient builds it from Android's own location
 * service, with the getters BaiduLocationManager reads.
 *
 * locType: 61 GPS fix, 161 network fix, 65 cached fix; 62 no fix could be had (no provider
 * enabled or none answered in time), 167 location permission missing.
 */
package com.baidu.location;

public class BDLocation {

    private int locType;
    private double latitude;
    private double longitude;
    private String city;
    private String district;
    private String addrStr;
    private float speed;
    private String time;

    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    /** Latitude in the coordinate type set with LocationClientOption.setCoorType. */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** City name, from reverse geocoding when an address was asked for; otherwise null. */
    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** Full address line, from reverse geocoding when an address was asked for; otherwise null. */
    public String getAddrStr() {
        return addrStr;
    }

    /**
     * Baidu's own city number. Android's geocoder knows no such numbering, so there is none.
     */
    public String getCityCode() {
        return null;
    }

    /** Speed in km/h; 0 when the fix carries none. */
    public float getSpeed() {
        return speed;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss" in local time; null for a failed result. */
    public String getTime() {
        return time;
    }

    void setLocType(int locType) {
        this.locType = locType;
    }

    void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    void setCity(String city) {
        this.city = city;
    }

    void setDistrict(String district) {
        this.district = district;
    }

    void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    void setSpeed(float speed) {
        this.speed = speed;
    }

    void setTime(String time) {
        this.time = time;
    }
}
