/*
 * Static helpers; initFail shows a short Toast saying Bluetooth has not been initialized.
 */
package com.ixrelin.sdk.printer.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @Description: 工具类
 */

public class CommonUtils {

    /**
     * 扫描倒计时
     */
    public static void scanCountdown(long time){
    }
    /**
     * 初始化失败提示
     */
    public static void initFail(Context context){
        // Call this from the main thread, since a Toast needs a Looper.
        Toast.makeText(context,"蓝牙未进行初始化！",Toast.LENGTH_SHORT).show();
    }

}
