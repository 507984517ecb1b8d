/*
 * Wraps the Baidu LocationClient as a process-wide singleton. The client is built with
 * high-accuracy, bd09ll, address and direction options. Its callback turns each BDLocation into a
 * Location and broadcasts it to listeners on the main thread. Calls to start or requestLocation
 * produce fixes, and disableCache rebuilds the client so the cache option takes effect.
 */
package com.ixrelin.sdk.map.location.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixrelin.sdk.map.core.Location;
import com.ixrelin.sdk.map.location.AbstractLocationManager;

public class BaiduLocationManager extends AbstractLocationManager {
    private final String TAG = "BaiduLocationManager";
    LocationClient mLocationClient;
    Context mContext;
    private static BaiduLocationManager instance;
    private boolean cacheEnable = true;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager, so
     * posted broadcasts run on that thread.
     */
    private Handler mHandler = new Handler();


    private BaiduLocationManager(Context context) {
        mContext = context;
        initLocationClient();
    }

    /**
     * Each call creates a fresh client with the options as they are at that moment and registers
     * the same callback. Listeners stay attached after a rebuild because they live in the shared
     * list.
     */
    private void initLocationClient() {
        mLocationClient = new LocationClient(mContext);// 声明LocationClient类
        mLocationClient.setLocOption(getLocOpt());
        mLocationClient.registerLocationListener(bdLocationListener);
    }

    /**
     * 获取定位参数
     *
     * @return LocationClientOption
     */
    private LocationClientOption getLocOpt() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
        // With cacheEnable true, the default, this passes false and cached locations stay allowed.
        option.disableCache(!cacheEnable);//禁止启用缓存定位
        return option;
    }

    public static BaiduLocationManager getInstance(Context context) {
        // Only the context from the first call is kept; contexts passed later are ignored.
        if (instance == null) instance = new BaiduLocationManager(context);
        return instance;
    }


    @Override
    public void requestLocation() {
        // A started client gets a new asynchronous request, and a stopped one is started, which
        // itself yields a fix. A missing client is only created, so nothing arrives until a later
        // call starts it.
        if (mLocationClient != null) {
            if (mLocationClient.isStarted()) {
                mLocationClient.requestLocation();//发起定位，定位是异步的
            } else {
                mLocationClient.start();
            }
        }else {
            initLocationClient();
        }
    }

    public boolean isStarted() {
        if (mLocationClient != null) {
            return mLocationClient.isStarted();
        }
        return false;
    }

    public void start() {
        if (mLocationClient == null) {
            initLocationClient();
        }
        mLocationClient.start();
    }

    private Location location;
    private BDLocationListener bdLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation locationBD) {
            // A new Location for each callback leaves the objects already handed to listeners
            // unchanged.
            location = new Location();
            if (null == locationBD) {
                // A null result is reported as a failure with error code -1.
                location.setLocationStatus(false);
                location.setErrCode(-1);
            } else {
                ///61,161,65
                if(locationBD.getLocType() ==61||locationBD.getLocType() ==65|| locationBD.getLocType() ==161){
                    location.setmLatitude(locationBD.getLatitude());
                    location.setmLongitude(locationBD.getLongitude());
                    location.setLocationStatus(true);
                    location.setCity(locationBD.getCity());
                    location.setDistrict(locationBD.getDistrict());
                    // Appending "" turns a null address into the text "null".
                    location.setAddr(locationBD.getAddrStr() + "");
                    location.setmLocType(locationBD.getLocType());
                    location.setCityCode(locationBD.getCityCode());
                    location.setSpeed(locationBD.getSpeed());
                    location.setTime(locationBD.getTime());
                }else{
                    // Any other loc type is passed through as the error code.
                    location.setLocationStatus(false);
                    location.setErrCode(locationBD.getLocType());
                }
            }
            // Each posted broadcast keeps its own fix, even when a later callback replaces the field.
            final Location fix = location;
            try{
                // Off the main thread the broadcast is posted to mHandler. On the main thread,
                // listeners are called directly before this callback returns.
                if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            broadCastLocation(fix);
                        }
                    });
                }else {
                    broadCastLocation(location);
                }
            }catch (Exception e){
                // Only exceptions thrown while posting, or during a direct broadcast, are caught
                // here. A posted broadcast runs later, outside this try.
                e.printStackTrace();
            }
        }
    };


    /**
     * Rebuilding the client applies the new cache option: the old client is stopped, and the new
     * one is not started here. Before the client exists, the call is ignored and cacheEnable is
     * not changed.
     */
    public void disableCache(boolean disableCache){
        if(mLocationClient!=null){
            // cacheEnable is set before the rebuild because getLocOpt reads it when the new client
            // is configured.
            cacheEnable = !disableCache;
            mLocationClient.stop();
            initLocationClient();
        }
    }

}
