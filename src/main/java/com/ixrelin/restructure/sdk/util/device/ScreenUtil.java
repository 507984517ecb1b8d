/*
 * Gives pages one place for screen measurements, dp and px conversion, a full-screen check and
 * status-bar styling. Sizes come from the shared ScreenUtils instance, and styling is delegated to
 * BarUtils. Only px2dip computes its value locally, from the display density.
 */
package com.ixrelin.restructure.sdk.util.device;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixrelin.esong.utils.BarUtils;
import com.ixrelin.esong.utils.ScreenUtils;

/**
 * 屏幕相关工具类：屏幕尺寸、状态栏高度与样式、是否全面屏。
 * 屏幕尺寸和状态栏高度交给 esong 的 ScreenUtils，状态栏样式交给 BarUtils。
 */
public class ScreenUtil {

    /**
     * 长边与短边之比达到此值即视为全面屏（18:9 及更长的屏幕，允许少量误差）
     */
    private static final float FULL_SCREEN_RATIO = 1.97f;

    private ScreenUtil() {
    }

    /**
     * 获取屏幕高度（含虚拟键的真实高度）
     */
    public static int getScreenHeight(Context context) {
        return ScreenUtils.getInstance().getScreenHeight(context);
    }

    /**
     * 获取状态栏高度，单位px
     */
    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getInstance().getStatusBarHeight(context);
    }

    /**
     * px转dp，四舍五入：30px在density 3.0时为10dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse of DensityUtil.dp2px with the same half-up rounding; 31px at density
        // 2.0 gives 15.5 + 0.5 = 16.0, which becomes 16dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 是否全面屏：屏幕真实尺寸的长边/短边 >= 1.97
     */
    public static boolean isFullScreen(Context context) {
        int width = ScreenUtils.getInstance().getScreenWidth(context);
        int height = ScreenUtils.getInstance().getScreenHeight(context);
        int shortSide = Math.min(width, height);
        // A zero or negative side means the size is unknown. Returning false also avoids dividing
        // by zero.
        if (shortSide <= 0) {
            return false;
        }
        // Using max over min makes the result independent of orientation. For example, 1080x2340
        // gives 2.17, which is true, while 1080x1920 gives 1.78, which is false.
        return (float) Math.max(width, height) / shortSide >= FULL_SCREEN_RATIO;
    }

    /**
     * 默认状态栏样式，与其他页面一致（见 BarUtils.setSystemBarStatus）
     */
    public static void setSystemBarStatus(Activity activity) {
        BarUtils.setSystemBarStatus(activity);
    }

    /**
     * 设置状态栏背景色
     *
     * @param colorResId 颜色资源ID，如 R.color.xxx
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        // The resource id is turned into an ARGB color value first, because BarUtils receives the
        // resolved color and not the id.
        BarUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, colorResId));
    }
}
