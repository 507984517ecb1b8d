/*
 * Computes the distance in metres between two latitude/longitude points given in degrees, treating
 * the Earth as a sphere.
 */
package com.ixrelin.restructure.sdk.util.location;

public class LocationUtil {

    private static double EARTH_RADIUS = 6378.137;

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 根据两个位置的经纬度，来计算两地的距离（单位为M）
     *
     * @param lat1 第一个位置纬度
     * @param lng1 第一个位置经度
     * @param lat2 第二个位置纬度
     * @param lng2 第二个位置经度
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine formula: a and b are the latitude and longitude differences in radians, and s
        // is the central angle, scaled by the radius in kilometres and then by 1000 to give
        // metres.
        double s = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = s * 1000;
        return s;
    }
}
