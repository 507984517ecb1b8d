/*
 * Opens the system app-details screen for this package, from an activity or a fragment. The result
 * is requested under one fixed code so the caller can recognise the return in onActivityResult.
 */
package com.ixrelin.esong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * 打开应用详情设置页（权限、通知），返回时以请求码101回到onActivityResult
 */
public class SettingUtils {

    /**
     * Any other request code used by the same activity or fragment must differ from 101, or the
     * returns cannot be told apart.
     */
    public static final int REQUEST_CODE_SETTING = 101;

    public static void openSetting(Activity activity) {
        activity.startActivityForResult(getSettingIntent(activity), REQUEST_CODE_SETTING);
    }

    /**
     * The fragment must be attached; its own onActivityResult receives the result.
     */
    public static void openSetting(Fragment fragment) {
        // requireContext throws when the fragment is detached, so the settings screen is only
        // opened from an attached fragment.
        fragment.startActivityForResult(getSettingIntent(fragment.requireContext()), REQUEST_CODE_SETTING);
    }

    private static Intent getSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: uri selects whose details page opens, here always this app's own package.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
}
