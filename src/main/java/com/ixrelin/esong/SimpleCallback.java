/*
 * Callback interface with a success hook and a failure hook, neither carrying data.
 */
package com.ixrelin.esong;

public interface SimpleCallback {
    void onSucc();
    void onFail();
}
