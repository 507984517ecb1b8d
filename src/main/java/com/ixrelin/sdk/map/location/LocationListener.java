package com.ixrelin.sdk.map.location;

import com.ixrelin.sdk.map.core.Location;

/**
 * Callback that receives each Location a manager broadcasts, whether it succeeded or failed.
 */
public interface LocationListener {

    void onReceiveLocation(Location location);

}
