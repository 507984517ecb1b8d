/*
 * Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location), which the registry
 * does not serve. Positioning is a device service, so this hands each request on to Android's own
 * android.location.LocationManager: a recent last known fix when the cache is allowed, otherwise
 * one new fix from the GPS and/or network provider the option's mode implies. The fix is turned
 * into a BDLocation (coordinates converted as the option's coorType asks) and delivered on the main
 * thread to the registered listeners. A failure is delivered as a BDLocation with an error locType
 * (see BDLocation).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final int TYPE_GPS_LOCATION = 61;
    private static final int TYPE_CRITERIA_EXCEPTION = 62;
    private static final int TYPE_CACHE_LOCATION = 65;
    private static final int TYPE_NETWORK_LOCATION = 161;
    private static final int TYPE_NO_PERMISSION = 167;

    private static final String COOR_TYPE_BD09LL = "bd09ll";

    /** A request that no provider answers within this time fails with 62. */
    private static final long FIX_TIMEOUT_MS = 20 * 1000;

    /** A last known fix no older than this is delivered as a cached result (65). */
    private static final long CACHE_MAX_AGE_MS = 60 * 1000;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;

    /** True while the providers have been asked and none has answered yet. Main thread only. */
    private boolean mWaiting;

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Both providers may answer; only the first fix is used.
            if (!mWaiting) {
                return;
            }
            stopWaiting();
            int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? TYPE_GPS_LOCATION : TYPE_NETWORK_LOCATION;
            deliverFix(location, type);
        }

        // Kept for devices whose LocationListener has no default methods. A provider that goes
        // away while waited for is covered by the timeout.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mWaiting) {
                return;
            }
            stopWaiting();
            deliver(failure(TYPE_CRITERIA_EXCEPTION));
        }
    };

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    /** A null option is ignored and the current one kept. */
    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    /** A listener registered twice is called once. */
    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Starts the client and asks for the first location. Starting a started client does nothing.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        // One location per start or requestLocation. Unlike Baidu's client, which locates again
        // every scanSpan milliseconds when a span is set, nothing is scheduled again here.
        runOnMain(mLocate);
    }

    /**
     * Stops the client: a fix still being waited for is dropped and nothing more is delivered
     * until it is started again. Main thread only.
     */
    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mLocate);
        if (mWaiting) {
            stopWaiting();
        }
    }

    /**
     * Asks a started client for one more location; ignored before start. A request made while a
     * fix is still being waited for is answered by that fix.
     */
    public void requestLocation() {
        if (!mStarted) {
            return;
        }
        runOnMain(mLocate);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private void locate() {
        if (mWaiting) {
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            deliver(failure(TYPE_CRITERIA_EXCEPTION));
            return;
        }
        List<String> providers = wantedProviders();
        try {
            if (!mOption.isCacheDisabled()) {
                Location cached = recentLastKnown(locationManager, providers);
                if (cached != null) {
                    deliverFix(cached, TYPE_CACHE_LOCATION);
                    return;
                }
            }
            // Fixes come only from Android's GPS and network providers. Baidu's own positioning,
            // which uses its servers with Wi-Fi and cell data, is not used.
            providers.retainAll(locationManager.getProviders(true));
            if (providers.isEmpty()) {
                deliver(failure(TYPE_CRITERIA_EXCEPTION));
                return;
            }
            mWaiting = true;
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 0L, 0f, mFixListener, Looper.getMainLooper());
            }
            mMainHandler.postDelayed(mTimeout, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            if (mWaiting) {
                stopWaiting();
            }
            deliver(failure(TYPE_NO_PERMISSION));
        }
    }

    /**
     * Hight_Accuracy asks GPS and network together; without it only network positioning is used.
     */
    private List<String> wantedProviders() {
        List<String> providers = new ArrayList<>();
        if (mOption.getLocationMode() == LocationClientOption.LocationMode.Hight_Accuracy) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private Location recentLastKnown(LocationManager locationManager, List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest == null || System.currentTimeMillis() - newest.getTime() > CACHE_MAX_AGE_MS) {
            return null;
        }
        return newest;
    }

    private void stopWaiting() {
        mWaiting = false;
        mMainHandler.removeCallbacks(mTimeout);
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(mFixListener);
        }
    }

    private void deliverFix(Location fix, int locType) {
        BDLocation result = new BDLocation();
        result.setLocType(locType);
        LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
        // Only bd09ll is converted. Any other coorType, including gcj02, which Baidu's client
        // converts to, gets the provider's raw WGS-84 coordinates.
        if (COOR_TYPE_BD09LL.equals(mOption.getCoorType())) {
            point = new CoordinateConverter()
                    .from(CoordinateConverter.CoordType.GPS)
                    .coord(point)
                    .convert();
        }
        result.setLatitude(point.latitude);
        result.setLongitude(point.longitude);
        deliver(result);
    }

    private static BDLocation failure(int locType) {
        BDLocation result = new BDLocation();
        result.setLocType(locType);
        return result;
    }

    private void deliver(BDLocation result) {
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(result);
        }
    }
}
