package com.ixrelin.sdk.map.location;

/**
 * Contract for asking for a location and for managing the listeners that receive it.
 */
public interface ILocationManager {

    void requestLocation();

    void addListener(LocationListener locationListener);

    void removeListener(LocationListener locationListener);
}
