/*
 * Holds a singleton log client of the real-time LogType with error code 0; the holder class defers
 * construction until instance() first runs, and class loading makes that thread-safe.
 */
package com.ixrelin.restructure.sdk.logs;

import com.ixrelin.restructure.sdk.logs.entity.enums.LogType;

public class ISSLogClientRealTime extends ISSLogClient {

    private ISSLogClientRealTime() {
        super(LogType.LOG_TYPE_REALTIME, 0);
    }

    private static class ISSLogRealTimeHolder {
        private static final ISSLogClientRealTime instance = new ISSLogClientRealTime();
    }

    public static ISSLogClientRealTime instance() {
        return ISSLogRealTimeHolder.instance;
    }
}
