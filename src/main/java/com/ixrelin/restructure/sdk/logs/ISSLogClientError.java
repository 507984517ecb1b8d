/*
 * Holds a lazily created singleton log client of the error LogType with error code 0, built by the
 * holder-class idiom when instance() is first called.
 */
package com.ixrelin.restructure.sdk.logs;

import com.ixrelin.restructure.sdk.logs.entity.enums.LogType;

public class ISSLogClientError extends ISSLogClient {

    private ISSLogClientError() {
        super(LogType.LOG_TYPE_ERROR, 0);
    }

    private static class ISSLogErrorHolder {
        private static final ISSLogClientError instance = new ISSLogClientError();
    }

    public static ISSLogClientError instance() {
        return ISSLogErrorHolder.instance;
    }
}
