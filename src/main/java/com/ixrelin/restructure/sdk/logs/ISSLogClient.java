/*
 * Base for the log clients: each instance pairs an ISSLog writer with an ISSLogUpload uploader
 * built from the same LogType, forwarding the level-named calls to the writer and upload requests
 * to the uploader.
 */
package com.ixrelin.restructure.sdk.logs;

import com.ixrelin.restructure.sdk.logs.entity.ISSLogParams;
import com.ixrelin.restructure.sdk.logs.entity.enums.LogType;
import com.ixrelin.restructure.sdk.logs.listener.LogUploadListener;
import com.ixrelin.restructure.sdk.logs.net.ISSLogUpload;

public abstract class ISSLogClient {
    private ISSLog issLog;
    private ISSLogUpload issLogUpload;

    /**
     * Package-private, so only subclasses in this package can build clients; logType.value() names
     * the uploader's type, and errorCode goes only to ISSLog.
     */
    ISSLogClient(LogType logType, int errorCode) {
        issLog = new ISSLog(logType, errorCode);
        issLogUpload = new ISSLogUpload(logType.value());
    }

    public void log_i(String tag, String url, String param) {
        issLog.log_i(tag, url, param);
    }

    public void log_e(String tag, String url, String param) {
        issLog.log_e(tag, url, param);
    }

    public void log_w(String tag, String url, String param) {
        issLog.log_w(tag, url, param);
    }

    public void log_d(String tag, String url, String param) {
        issLog.log_d(tag, url, param);
    }

    public void log_v(String tag, String url, String param) {
        issLog.log_v(tag, url, param);
    }

    public void logUpload(ISSLogParams params, LogUploadListener logUploadListener) {
        issLogUpload.doUpload(params, logUploadListener);
    }
}
