/*
 * Wraps the Baidu-backed location service as a one-shot request. requestLocation registers a
 * shared listener and stores the caller's callback, and the first result that arrives detaches the
 * listener again. Successful fixes are cached in mLocation for getLocation. That field keeps the
 * last good fix, or whatever setLocation stored, across requests.
 */
package com.ixrelin.esong.manager;

import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.widget.CustomToast;
import com.ixrelin.sdk.map.core.Location;
import com.ixrelin.sdk.map.location.ILocationManager;
import com.ixrelin.sdk.map.location.LocationListener;
import com.ixrelin.sdk.map.location.baidu.BaiduLocationManager;

public class LocationManager {

    public static final String TAG = LocationManager.class.getSimpleName();

    private Location mLocation;

    private Callback callback;

    private static LocationManager instance;

    private static final int LOCATION_GPS_ERROR_1 = 62;

    private static final int LOCATION_GPS_ERROR_2 = 167;

    private ILocationManager mILocationManager;

    /**
     * Failed fixes are neither delivered nor cached, but they still end the request, so callback
     * is called at most once per requestLocation.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onReceiveLocation(Location location) {
            SSLogManager.d("LocationManager location", location.toString());
            if (location.isLocationStatus()) {
                if (callback != null) {
                    callback.onSucc(location);
                }
                mLocation = location;
            }
            removeListener();
            BaiduLocationManager.getInstance(RootApplication.getInstance()).disableCache(true); // 每次使用完之后要关掉缓存
        }
    };

    /**
     * Binds to the Baidu manager for the application context once, when the singleton is first
     * built.
     */
    private LocationManager() {
        if (mILocationManager == null) {
            mILocationManager = BaiduLocationManager.getInstance(RootApplication.getInstance());
        }
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * A new request replaces any pending callback. If registering or requesting throws, the error
     * is only shown as a toast and the callback never fires.
     */
    public void requestLocation(Callback cb) {
        callback = cb;
        try {
            if (mILocationManager != null) {
                mILocationManager.addListener(mLocationListener);
                mILocationManager.requestLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.showLong("定位权限异常~");
        }
    }

    public void removeListener() {
        if (mILocationManager != null) {
            mILocationManager.removeListener(mLocationListener);
        }
        callback = null;
    }

    public interface Callback {
        void onSucc(Location loc);
    }


}
