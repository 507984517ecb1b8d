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

    /**
     * Package-private here, so only LocationClient builds one; the SDK's BDLocation has a public
     * constructor.
     */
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

    /** The address fields (city, district, address line) are not filled here: always null. */
    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    /**
     * Baidu's own city number. Android's geocoder knows no such numbering, so there is none.
     */
    public String getCityCode() {
        return null;
    }

    /** Speed and time of the fix are not filled here: 0 and null. */
    public float getSpeed() {
        return 0f;
    }

    public String getTime() {
        return null;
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
}
