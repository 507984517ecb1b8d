package com.ixrelin.esong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

/**
 * 屏幕相关工具类
 */
public class ScreenUtils {
    private static ScreenUtils instance;

    private ScreenUtils() {
    }

    /**
     * Lazy creation without a lock, so concurrent first calls may build two instances. The class
     * holds no other state.
     */
    public static ScreenUtils getInstance() {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }

    /**
     * 获取状态栏高度
     *
     * @param activity
     * @return
     */
    public int getStatusBarHeight(Context activity) {

        // The context argument is not used.
        return BarUtils.getStatusBarHeight();
    }


    /**
     * Returns the measured height of the given view, or the theme's actionBarSize
     * if the view is null or has not been measured yet.
     *
     * @param activity the activity whose theme is used to resolve actionBarSize
     * @param decorView the view to measure, may be null
     * @return the height in pixels
     */
    public int getActionBarHeight(Activity activity, @Nullable View decorView) {
        int decorHeight = decorView != null ? decorView.getMeasuredHeight() : 0;
        // Prefer the measured height of the given view when available.
        if (decorHeight != 0) {
            return decorHeight;
        }

        // Fall back to the actionBarSize from the theme.
        TypedValue actionBarHeightAttr = new TypedValue();
        activity.getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, actionBarHeightAttr, true);
        // Converts the theme's complex dimension to pixels: 56dp at density 3.0 gives 168px.
        return TypedValue.complexToDimensionPixelSize(
                actionBarHeightAttr.data,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * 获取窗体宽度
     *
     * @param context
     * @return
     */
    public int getWindowWidth(Context context) {
        // This reads resource display metrics, so it can be smaller than the real size from
        // getScreenWidth on API 17+.
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取窗体高度
     *
     * @param context
     * @return
     */
    public int getWindowHeight(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取屏幕高度（API 17 及以上为含虚拟键的真实高度）
     * @param context
     * @return int
     */
    public int getScreenHeight(Context context) {
        int height ;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        // getRealSize includes system bars. getSize below API 17 gives the usable area only, so
        // values differ across versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            manager.getDefaultDisplay().getRealSize(point);
        } else {
            manager.getDefaultDisplay().getSize(point);
        }
        height = point.y;

        return height;
    }

    /**
     * 获取屏幕宽度（API 17 及以上为含虚拟键的真实宽度）
     * @param context
     * @return int
     */
    public int getScreenWidth(Context context) {
        int width ;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            manager.getDefaultDisplay().getRealSize(point);
        } else {
            manager.getDefaultDisplay().getSize(point);
        }
        width = point.x;

        return width;
    }

}
