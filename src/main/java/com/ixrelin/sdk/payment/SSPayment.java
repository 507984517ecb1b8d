/*
 * Single entry point for payments. pay remembers the chosen IPay provider and starts it, and
 * onActivityResult forwards results to the provider used last.
 */
package com.ixrelin.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.ixrelin.sdk.payment.paytools.IPay;
import com.ixrelin.sdk.payment.paytools.PayResultListener;

public class SSPayment {

    private static SSPayment instance;
    private IPay mIPay;
    private SSPayment() {}
    public static SSPayment getInstance(){
        if(instance==null){
            instance = new SSPayment();
        }
        return instance;
    }

    public void pay(IPay pay, String payInfo, Activity activity, PayResultListener mListener){
        this.mIPay = pay;
        pay.pay(activity,payInfo,mListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Before any pay call there is no provider, so results are dropped.
        if(mIPay!=null) mIPay.onActivityResult(requestCode,resultCode,data);
    }
}
