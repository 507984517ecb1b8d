/*
 * Stand-in for the Baidu map SDK's SDKInitializer (Baidu map utils), which the registry does not
 * serve. The app only uses the SDK's coordinate conversion and the Baidu Map app check, which
 * need no engine, so there is nothing to initialise.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    /**
     * No native map engine or key check exists in this stand-in; LatLng, CoordinateConverter and
     * OpenClientUtil work without it.
     */
    public static void initialize(Context context) {
    }
}
