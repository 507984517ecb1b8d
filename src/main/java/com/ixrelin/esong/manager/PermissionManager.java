/*
 * Shows the app's permission dialogs and checks two runtime permissions through PermissionHelp.
 * The denied-permission dialogs send the user to system settings. When the permission is marked as
 * forced, cancelling finishes the app's activities and kills the process. The splash helpers
 * decide whether to explain storage access before the first request and report the user's
 * confirmation through a SimpleCallback.
 */
package com.ixrelin.esong.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.SimpleCallback;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.dialog.CommonDialog;
import com.ixrelin.esong.utils.SettingUtils;
import com.ixrelin.sdk.permission.PermissionHelp;

/**
 * Android 权限管理工具类
 *
 */
public class PermissionManager {

    public static final String TAG = PermissionManager.class.getSimpleName();

    /**
     * When isForce is false, Cancel runs no extra action, and the caller carries on without the
     * permission.
     */
    public static void showDeniedForPermission(final Activity activity, String msg, final boolean isForce) {
        new CommonDialog(activity)
                .setContent(msg)
                .setCancelValue(false)
                .setOkMsg("设置")
                .setCancelMsg("取消")
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingUtils.openSetting(activity);
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 如果用户拒绝授权,则退出应用
                        if (isForce) {
                            // The app's activities are finished through the application before the
                            // process kills itself.
                            RootApplication.getInstance().exitAllActivity(activity);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                })
                .showDefaultDialog();
    }

    /**
     * Shows the same dialog for a fragment. The activity comes from fragment.getActivity(), so the
     * fragment must still be attached both when this is called and when Cancel is tapped.
     */
    public static void showDeniedForPermission(final Fragment fragment, String msg, final boolean isForce) {
        new CommonDialog(fragment.getActivity())
                .setContent(msg)
                .setCancelValue(false)
                .setOkMsg("设置")
                .setCancelMsg("取消")
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingUtils.openSetting(fragment);
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 如果用户拒绝授权,则退出应用
                        if (isForce) {
                            RootApplication.getInstance().exitAllActivity(fragment.getActivity());
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                })
                .showDefaultDialog();
    }


    /**** For splash show dialog *********/
    public static boolean hasSelfPermissionsForSplash(Activity context, String... permissions) {

        // Returns true only when storage write access is not granted and the first-request flag in
        // preferences is set. For example, if storage is already granted the result is false
        // whatever the flag says.
        boolean isFirstReqPermission = SSPreference.getInstance(RootApplication.getInstance()).getFirstReqPermission();
        boolean isExternalStorageDenied = !isExternalStoragePermissionGranted(context);
        return isExternalStorageDenied && isFirstReqPermission;
    }

    /** for splash show dialog *********/

    public static void showReqPermissionBeforeDialog(Activity activity, String title, String content, boolean first, final SimpleCallback callback) {
        // When first is false, the dialog is skipped and onFail is reported at once. Otherwise
        // onSucc arrives only after the user taps the single confirm button.
        if (!first) {
            if (callback != null) callback.onFail();
            return;
        }
        new CommonDialog(activity)
                .setDialogTitle(title)
                .setContent(content)
                .setCancelValue(false)
                .setSingleMsg(R.string.confirm_txt)
                .setSingleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) callback.onSucc();
                    }
                })
                .showSingleDialog();
    }

    /**
     * Each check asks PermissionHelp about one manifest permission: storage write here, phone
     * state below.
     */
    public static boolean isExternalStoragePermissionGranted(Context context) {
        return PermissionHelp.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isReadPhoneStatePermissionGranted(Context context) {
        return PermissionHelp.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }
}
