/*
 * Holds the answer of a city-info bridge call as one nested position of latitude and longitude,
 * filled through setLocatePosition.
 */
package com.ixrelin.esong.entity;

/**
 * Answer of esong.getCityInfo: {locatePosition: {lat, lng}}.
 */
public class JSBridgeCityInfo {

    private LocatePosition locatePosition;

    public void setLocatePosition(LocatePosition locatePosition) {
        this.locatePosition = locatePosition;
    }

    /**
     * 定位坐标
     */
    public static class LocatePosition {
        private double lat;
        private double lng;

        /**
         * Both values are stored as given, and nothing checks their range.
         */
        public LocatePosition(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
