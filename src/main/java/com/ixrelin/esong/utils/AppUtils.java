/*
 * Static helpers for the app process, all using the RootApplication instance as context. They
 * cover app status listeners held by SSActivityManager's lifecycle tracker under a key the caller
 * chooses, screen lock and foreground checks, and the current process name. They also launch this
 * app, another app, a URL or the splash page. The launch helpers catch and print exceptions, so
 * callers get no signal when a start fails.
 */
package com.ixrelin.esong.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.activity.SplashActivity;
import com.ixrelin.esong.manager.SSActivityManager;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.router.Router;

import java.util.List;

public class AppUtils {
    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * The object is the key that unregisterAppStatusChangedListener later takes to remove the same
     * listener.
     */
    public static void registerAppStatusChangedListener(@NonNull final Object object, final SSActivityManager.OnAppStatusChangedListener listener) {
        SSActivityManager.getInstance().getActivityLifecycle().addListener(object, listener);
    }

    public static void unregisterAppStatusChangedListener(@NonNull final Object object) {
        SSActivityManager.getInstance().getActivityLifecycle().removeListener(object);
    }

    public static boolean isScreenLock() {
        KeyguardManager km = (KeyguardManager) RootApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // True only when a KeyguardManager is available and reports restricted input mode. A
        // missing service counts as unlocked.
        return km != null && km.inKeyguardRestrictedInputMode();
    }


    /**
     * Scans the running processes for one named after this package with foreground importance. A
     * null or empty list gives false, but any exception gives true, so a failed lookup reads as
     * foreground.
     */
    public static boolean isAppForeground() {
        try {
            ActivityManager am = (ActivityManager) RootApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
            if (info == null || info.size() == 0) return false;
            for (ActivityManager.RunningAppProcessInfo aInfo : info) {
                if (aInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && aInfo.processName.equals(RootApplication.getInstance().getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Matches myPid against the running processes. It returns the empty string when the list is
     * null or empty, when the lookup throws, or when no entry has that pid.
     */
    public static String getCurrentProcessName() {
        String currentProcessName = "";
        try {
            ActivityManager am = (ActivityManager) RootApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
            if (info == null || info.size() == 0) return currentProcessName;
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo aInfo : info) {
                if (aInfo.pid == pid && aInfo.processName != null) {
                    currentProcessName = aInfo.processName;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return currentProcessName;
    }

    public static void relaunchApp() {
        try {
            Intent intent = RootApplication.getInstance().getPackageManager().getLaunchIntentForPackage(RootApplication.getInstance().getPackageName());
            if (intent == null) return;
            // CLEAR_TOP brings the launcher activity forward and finishes any activities above it
            // in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            RootApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // An empty name returns false before the lookup. An unknown package throws
            // NameNotFoundException, which also gives false.
            if (TextUtils.isEmpty(packageName)) return false;
            ApplicationInfo info =
                    RootApplication.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void launchApp(String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) return;
            Intent intent = RootApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                SSLogManager.e(TAG, "Didn't exist launcher activity.");
                return;
            }
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RootApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchAppForPage(String url) {
        try {
            if (TextUtils.isEmpty(url)) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // setFlags replaces any existing flags with NEW_TASK alone. A url that no app can
            // handle throws, and the catch absorbs it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RootApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchSplashPage(String payload) {
        try {
            if (TextUtils.isEmpty(payload)) return;
            // The payload reaches SplashActivity as a string extra under the key payload. An empty
            // payload starts nothing.
            Router.instance()
                    .activity(SplashActivity.class)
                    .withString("payload",payload)
                    .start(RootApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
