/*
 * Receives the outcome of each log zip upload.
 */
package com.ixrelin.restructure.sdk.logs.listener;

public interface LogUploadListener {
    void onSuccess();

    void onFailed();
}
