/*
 * Finishes right after creation without setting any layout, so starting it brings up the process
 * and shows nothing.
 */
package com.ixrelin.restructure.sdk.getui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 由 GeTuiPushManager.handleWatchDog 注册给个推SDK的Activity。SDK启动它只为拉起应用进程，
 * 因此它不显示任何界面，创建后立即结束。
 */
public class WatchDogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
