/*
 * Contract for a payment channel: pay starts a payment from an Activity, and onActivityResult
 * receives forwarded activity results.
 */
package com.ixrelin.sdk.payment.paytools;

import android.app.Activity;
import android.content.Intent;

public interface IPay {
    void pay(Activity context, String orderInfo, PayResultListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
