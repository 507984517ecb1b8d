/*
 * Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location), which the registry
 * does not serve: the request options BaiduLocationManager sets, read by LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

    /**
     * Only Hight_Accuracy exists in this stub, while Baidu's LocationMode also offers
     * Battery_Saving and Device_Sensors.
     */
    public enum LocationMode {
        /** GPS and network positioning together; the first fix wins. */
        Hight_Accuracy
    }

    private LocationMode locationMode;
    private String coorType;
    private boolean cacheDisabled;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /**
     * @param coorType "bd09ll" gives Baidu BD-09 degrees; any other value leaves the device's
     *                 WGS-84 coordinates as they are
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** This stand-in fills no address fields, so the flag changes nothing. */
    public void setIsNeedAddress(boolean needAddress) {
    }

    /**
     * Device direction comes from sensors this stand-in does not read, and BDLocation carries no
     * direction, so the flag changes nothing.
     */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    /** With the cache disabled every request waits for a new fix. */
    public void disableCache(boolean disable) {
        cacheDisabled = disable;
    }

    LocationMode getLocationMode() {
        return locationMode;
    }

    String getCoorType() {
        return coorType;
    }

    boolean isCacheDisabled() {
        return cacheDisabled;
    }
}
