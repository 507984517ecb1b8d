/*
 * Converts density-independent pixels to physical pixels, rounding to the nearest whole pixel.
 */
package com.ixrelin.restructure.sdk.util.device;

import android.content.Context;

/**
 * 尺寸换算工具类
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dp转px，四舍五入：10dp在density 3.0时为30px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds positive values half up; 1.3dp at density 1.5
        // gives 1.95 + 0.5 = 2.45, which becomes 2px.
        return (int) (dpValue * scale + 0.5f);
    }
}
