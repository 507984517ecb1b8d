/*
 * Holds one location fix for callers to pass around and log. Callers fill it through the setters
 * and read back the status and coordinates through the getters. The remaining fields have setters
 * but no getters, so toString is the only place their values appear.
 */
package com.ixrelin.sdk.map.core;

/**
 * 定位结果。locationStatus 为 true 时经纬度等字段有效；为 false 时只有 errCode 有意义。
 */
public class Location {

    /**
     * 定位是否成功
     */
    private boolean locationStatus;

    /**
     * 失败时的错误码（定位SDK返回的定位类型，空结果为 -1）
     */
    private int errCode;

    /**
     * Latitude in degrees. Together with mLongitude, it is one of only two coordinates readable
     * through a getter.
     */
    private double mLatitude;

    private double mLongitude;

    /**
     * 定位类型（定位SDK的 locType）
     */
    private int mLocType;

    /**
     * City, cityCode, district and addr are stored as given, and any of them may be null.
     */
    private String city;

    private String cityCode;

    private String district;

    private String addr;

    private float speed;

    /**
     * Kept as text in whatever format the caller supplies; this class never parses it.
     */
    private String time;

    public boolean isLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(boolean locationStatus) {
        this.locationStatus = locationStatus;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setmLocType(int mLocType) {
        this.mLocType = mLocType;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * This is the only way to see errCode, mLocType, city, cityCode, district, addr, speed and
     * time. String fields are quoted, so a null city prints as city='null'.
     */
    @Override
    public String toString() {
        return "Location{" +
                "locationStatus=" + locationStatus +
                ", errCode=" + errCode +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mLocType=" + mLocType +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", district='" + district + '\'' +
                ", addr='" + addr + '\'' +
                ", speed=" + speed +
                ", time='" + time + '\'' +
                '}';
    }
}
