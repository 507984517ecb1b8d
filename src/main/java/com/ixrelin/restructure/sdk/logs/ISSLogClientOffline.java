/*
 * Holds a lazily created singleton log client of the offline LogType with error code 10, built by
 * the holder-class idiom when instance() is first called.
 */
package com.ixrelin.restructure.sdk.logs;

import com.ixrelin.restructure.sdk.logs.entity.enums.LogType;

public class ISSLogClientOffline extends ISSLogClient {

    private ISSLogClientOffline() {
        super(LogType.LOG_OFFLINE, 10);
    }

    private static class ISSLogOfflineHolder {
        private static final ISSLogClientOffline instance = new ISSLogClientOffline();
    }

    public static ISSLogClientOffline instance() {
        return ISSLogOfflineHolder.instance;
    }
}
