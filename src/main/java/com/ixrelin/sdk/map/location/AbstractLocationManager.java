/*
 * Keeps a shared list of location listeners for concrete managers, which call broadCastLocation to
 * hand each new Location to every registered listener in registration order. Subclasses supply
 * start and isStarted, and disableCache does nothing unless overridden.
 */
package com.ixrelin.sdk.map.location;

import com.ixrelin.sdk.map.core.Location;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractLocationManager implements ILocationManager {
    /**
     * A copy-on-write list lets listeners be added or removed from another thread, or during a
     * broadcast, without disturbing the loop in progress.
     */
    private CopyOnWriteArrayList<LocationListener> mLocationListenerList = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(LocationListener locationListener) {
        if (mLocationListenerList == null) {
            mLocationListenerList = new CopyOnWriteArrayList<>();
        }

        // A listener equal to one already registered is skipped, so adding it twice still gets one
        // call per broadcast.
        if (!mLocationListenerList.contains(locationListener)) {
            mLocationListenerList.add(locationListener);
        }
    }


    @Override
    public void removeListener(LocationListener locationListener) {
        if (mLocationListenerList == null || mLocationListenerList.isEmpty()) {
            return;
        }
        if (mLocationListenerList.contains(locationListener)) {
            mLocationListenerList.remove(locationListener);
        }
    }

    public abstract void start();

    public abstract boolean isStarted();

    public void broadCastLocation(Location location){
        if (mLocationListenerList == null || mLocationListenerList.isEmpty()) {
            return;
        }
        for (LocationListener listener : mLocationListenerList) {
            listener.onReceiveLocation(location);
        }
    }

    public void disableCache(boolean disableCache){

    }
}
