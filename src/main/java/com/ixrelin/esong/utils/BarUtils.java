/*
 * Status bar helpers working on a Window. One reads the bar height from the platform dimension;
 * the others colour the bar and choose icon contrast from the colour's luminance. Colouring needs
 * Android 5.0 and icon contrast needs Android 6.0; on older versions those calls change nothing.
 * The height is read through the application instance, so RootApplication must already exist.
 */
package com.ixrelin.esong.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import com.ixrelin.esong.RootApplication;

/**
 * 状态栏工具类
 */
public class BarUtils {

    /**
     * 默认的灰色状态栏
     */
    private static final int DEFAULT_STATUS_BAR_COLOR = Color.parseColor("#CCCCCC");

    /**
     * 获取状态栏高度（px），读取不到时为0
     */
    public static int getStatusBarHeight() {
        Resources resources = RootApplication.getInstance().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 默认状态栏：灰色背景
     */
    public static void setSystemBarStatus(Activity activity) {
        setSystemBarStatus(activity.getWindow(), DEFAULT_STATUS_BAR_COLOR);
    }

    /**
     * Colours the status bar and, from Android 6.0, picks dark icons on a light colour and light
     * icons on a dark one so they stay readable.
     */
    public static void setSystemBarStatus(Window window, int color) {
        setStatusBarColor(window, color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // Alpha is forced to full before measuring, so a transparent colour is judged by its
            // RGB alone. White gives luminance 1.0 and dark icons, #CCCCCC about 0.60 and also
            // dark icons, black 0 and light icons.
            if (ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing the flag matters when the window had dark icons before.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 设置状态栏颜色（5.0以上），color为颜色值而非资源ID
     */
    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity.getWindow(), color);
    }

    private static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would put a system scrim under the colour, and without the
            // draws-backgrounds flag setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
