/*
 * Application subclass that keeps a static reference to itself and a list of activities that other
 * screens fill and drain. onCreate stores the instance before anything else, so getInstance
 * returns null only before onCreate has run. It then registers lifecycle tracking, sets the image
 * directories and cache size, and starts the map SDK only when the stored agreement check passes.
 * exitAllActivity uses the list to finish every tracked screen at once.
 */
package com.ixrelin.esong;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.manager.SSActivityManager;
import com.ixrelin.esong.manager.SSFileManager;
import com.ixrelin.restructure.sdk.imageloader.ISSImage;

import java.util.ArrayList;
import java.util.List;

/**
 * App入口（manifest中的Application）
 * Keeps the list of open SSBaseActivity screens (added in onStart, removed in onDestroy) and does
 * the start-up work every process needs. The push SDK is started by WebActivity, and on the first
 * run everything consent-bound is started by AgreementActivity once the user agrees.
 */
public class RootApplication extends Application {

    /**
     * Set at the start of onCreate; before that, getInstance returns null.
     */
    private static RootApplication instance;

    /**
     * 图片磁盘缓存大小（字节）
     */
    private static final long IMAGE_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * Kept in order of each activity's first onStart. It holds strong references until
     * removeActivity or exitAllActivity drops them.
     */
    private final List<Activity> mActivityList = new ArrayList<>();

    public static RootApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 跟踪Activity栈及前后台状态（栈顶Activity用于推送消息的分发）
        registerActivityLifecycleCallbacks(SSActivityManager.getInstance().getActivityLifecycle());

        // 图片下载和缓存目录，须在首次加载图片（Glide初始化）之前设置
        ISSImage.getInstance().initDefaultConfig(SSFileManager.providePicSaveDir(),
                SSFileManager.providePicCacheDir(), IMAGE_CACHE_SIZE);

        // 已同意当前版本的用户协议：初始化地图SDK。否则由AgreementActivity在用户同意后初始化，
        // the same check SplashActivity uses to decide whether the agreement is shown again.
        if (isAgreementAccepted()) {
            SDKInitializer.initialize(this);
        }
    }

    /**
     * Accepted means the read flag is set and either no current version is stored or the read
     * version equals it. Example: current "2-3" with read "2-2" gives false, so the SDK waits. A
     * stored current version that is empty gives true once the flag is set.
     */
    private boolean isAgreementAccepted() {
        SSPreference preference = SSPreference.getInstance(this);
        if (!preference.isAgreementHasRead()) {
            return false;
        }
        String curAgreementVersion = preference.getCurrentAgreementVersion();
        return TextUtils.isEmpty(curAgreementVersion)
                || preference.getReadAgreementVersion().equals(curAgreementVersion);
    }

    /**
     * Adds the activity once; calling it again for the same instance (every onStart) does
     * nothing.
     */
    public void addActivity(Activity activity) {
        if (activity != null && !mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        // Removing an activity that is not in the list does nothing.
        mActivityList.remove(activity);
    }

    /**
     * 当前打开的页面，按打开顺序
     */
    public List<Activity> getActivityList() {
        // Returns the live list itself, so any change a caller makes alters what exitAllActivity
        // will finish.
        return mActivityList;
    }

    /**
     * 关闭全部页面
     * Finishes every listed activity and the given one (which may not be listed yet), then empties
     * the list. The process keeps running; callers that quit the app kill it themselves.
     */
    public void exitAllActivity(Activity activity) {
        // Iterates over a copy, so removeActivity or addActivity calls made while finishing cannot
        // break the loop. Activities already finishing are skipped.
        for (Activity item : new ArrayList<>(mActivityList)) {
            if (!item.isFinishing()) {
                item.finish();
            }
        }
        // Cleared at once rather than waiting for each onDestroy to remove its own entry.
        mActivityList.clear();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
