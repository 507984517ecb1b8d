/*
 * Shows short or long toasts through the application context, keeping one shared Toast so that
 * each new message cancels the previous one instead of queueing behind it.
 */
package com.ixrelin.esong.widget;

import android.text.TextUtils;
import android.widget.Toast;

import com.ixrelin.esong.RootApplication;

public class CustomToast {

    /**
     * Shared by all four methods; it holds the last toast shown so that the next call can cancel
     * it.
     */
    private static Toast mToast;

    public static void showShort(String string) {
        // A null or empty string returns early without cancelling the toast already on screen.
        if (TextUtils.isEmpty(string)) {
            return;
        }
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(RootApplication.getInstance().getApplicationContext(), string, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * The int overloads take a string resource id and have no empty check.
     */
    public static void showShort(int id) {
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(RootApplication.getInstance().getApplicationContext(), id, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showLong(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(RootApplication.getInstance().getApplicationContext(), string, Toast.LENGTH_LONG);
        mToast.show();
    }

    public static void showLong(int id) {
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(RootApplication.getInstance().getApplicationContext(), id, Toast.LENGTH_LONG);
        mToast.show();
    }
}
