/*
 * Decides, from the running API level and the activity's theme attributes, whether the orientation
 * limit on translucent activities applies. If it does, setOrientation edits the activity's
 * ActivityInfo through reflection before super.onCreate, and isNeedRequestedOrientation tells the
 * caller not to request an orientation later. Both methods rely on the same hasBug check, so they
 * always agree.
 */
package com.ixrelin.sdk.permission;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Android 8.0（API 26）上，透明或浮动主题的Activity若指定了屏幕方向，会抛出
 * "Only fullscreen opaque activities can request orientation"。PermissionActivityCompat 是透明的，
 * 用这里的方法绕开：创建前把方向改回未指定，之后也不再设置方向。
 */
class TranslucentActivityBugUtil {

    private TranslucentActivityBugUtil() {
    }

    /**
     * 在 super.onCreate 之前调用：API 26 的透明/浮动Activity，把清单里指定的方向改为未指定
     */
    static void setOrientation(Activity activity) {
        // On every other API level, and for opaque themes, the activity is left untouched.
        if (!hasBug(activity)) {
            return;
        }
        try {
            // mActivityInfo is a private Activity field read by reflection. If it is missing or
            // cannot be accessed, the exception is printed and the orientation stays as declared.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(activity);
            if (activityInfo != null) {
                // Field.get returns the object the activity itself holds, so this change is what
                // the framework sees during onCreate.
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否可以设置屏幕方向：API 26 的透明/浮动Activity不可以
     */
    static boolean isNeedRequestedOrientation(Activity activity) {
        // Callers check this before calling setRequestedOrientation; it is false exactly when
        // setOrientation did its work.
        return !hasBug(activity);
    }

    private static boolean hasBug(Activity activity) {
        // The check is an exact match against API 26 (O), so 27 and later never count.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating(activity);
    }

    /**
     * 与系统判断一致：windowIsFloating、windowIsTranslucent 为真，或未设置 windowIsTranslucent
     * 而 windowSwipeToDismiss 为真
     */
    private static boolean isTranslucentOrFloating(Activity activity) {
        boolean isFloating = getWindowBoolean(activity, android.R.attr.windowIsFloating);
        boolean isTranslucent = getWindowBoolean(activity, android.R.attr.windowIsTranslucent);
        boolean hasTranslucentValue = hasWindowValue(activity, android.R.attr.windowIsTranslucent);
        // Swipe-to-dismiss counts only when the theme does not define windowIsTranslucent at all.
        // An explicit windowIsTranslucent=false therefore turns off this case.
        boolean isSwipeToDismiss = !hasTranslucentValue
                && getWindowBoolean(activity, android.R.attr.windowSwipeToDismiss);
        return isFloating || isTranslucent || isSwipeToDismiss;
    }

    private static boolean getWindowBoolean(Activity activity, int attr) {
        // The attribute is resolved against the activity's current theme, and an undefined
        // attribute reads as false.
        TypedArray typedArray = activity.obtainStyledAttributes(new int[]{attr});
        try {
            return typedArray.getBoolean(0, false);
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if the read throws.
            typedArray.recycle();
        }
    }

    private static boolean hasWindowValue(Activity activity, int attr) {
        TypedArray typedArray = activity.obtainStyledAttributes(new int[]{attr});
        try {
            return typedArray.hasValue(0);
        } finally {
            typedArray.recycle();
        }
    }
}
