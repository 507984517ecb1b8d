/*
 * Receives a payment's outcome: success, failure with a message, or user cancellation.
 */
package com.ixrelin.sdk.payment.paytools;

public interface PayResultListener {
    void onSucc();

    void onFail(String message);

    void onCancel();
}
