/*
 * Logging contract: info, error and debug calls, each with a tag and a message.
 */
package com.ixrelin.restructure.sdk.inter;

public interface ILog {

    void i(String TAG, String msg);

    void e(String TAG, String msg);

    void d(String TAG, String msg);
}
