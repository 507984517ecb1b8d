/*
 * Tracks every activity of the process through Application lifecycle callbacks. A list ordered by
 * recent use gives the top activity. A count of started activities, corrected for configuration
 * changes, decides when the app moves between foreground and background. A lazily built singleton
 * owns one ActivityLifecycleImpl, which must be registered before any activity is created for the
 * list and counts to be right; listeners registered on it are told of each switch. The collections
 * are not synchronised: lifecycle callbacks arrive on the main thread, and listener changes from
 * other threads would race with them.
 */
package com.ixrelin.esong.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Activity栈及前后台状态管理
 * RootApplication registers getActivityLifecycle() with registerActivityLifecycleCallbacks, so
 * every activity of the app is tracked, not only the SSBaseActivity ones.
 */
public class SSActivityManager {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SSActivityManager instance;

    private final ActivityLifecycleImpl mActivityLifecycle = new ActivityLifecycleImpl();

    private SSActivityManager() {
    }

    public static SSActivityManager getInstance() {
        if (instance == null) {
            synchronized (SSActivityManager.class) {
                if (instance == null) {
                    instance = new SSActivityManager();
                }
            }
        }
        return instance;
    }

    public ActivityLifecycleImpl getActivityLifecycle() {
        return mActivityLifecycle;
    }

    /**
     * App前后台切换监听
     */
    public interface OnAppStatusChangedListener {
        void onForeground();

        void onBackground();
    }

    public static class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

        /**
         * Live activities, the most recently created, started or resumed last.
         */
        private final LinkedList<Activity> mActivityList = new LinkedList<>();
        /**
         * Keyed by owner object, so each owner holds at most one listener and removes it with the
         * same key.
         */
        private final Map<Object, OnAppStatusChangedListener> mStatusListenerMap = new HashMap<>();
        /**
         * Started and not yet stopped activities; 0 means the app is in the background.
         */
        private int mForegroundCount = 0;
        /**
         * Activities stopped for a configuration change whose new instance has not started yet.
         */
        private int mConfigCount = 0;

        ActivityLifecycleImpl() {
        }

        /**
         * 获取栈顶Activity
         *
         * @return the last live activity, or null when the app has none
         */
        public Activity getTopActivity() {
            if (mActivityList.isEmpty()) {
                return null;
            }
            return mActivityList.getLast();
        }

        /**
         * Registers listener under object; a later call with the same object replaces it.
         */
        public void addListener(Object object, OnAppStatusChangedListener listener) {
            mStatusListenerMap.put(object, listener);
        }

        public void removeListener(Object object) {
            mStatusListenerMap.remove(object);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Recording at creation lets getTopActivity return an activity that has been created
            // but not yet started.
            setTopActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setTopActivity(activity);
            // The restarted instance after a configuration change does not count as coming back
            // to the foreground.
            if (mConfigCount > 0) {
                mConfigCount--;
            } else {
                // Only the step up from zero posts foreground: a count going 0 to 1 posts, 1 to 2
                // posts nothing.
                if (mForegroundCount <= 0) {
                    postStatus(true);
                }
                mForegroundCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A stop caused by a configuration change is parked in mConfigCount instead of
            // lowering the foreground count, so no background event fires between the old instance
            // and the new one.
            if (activity.isChangingConfigurations()) {
                mConfigCount++;
            } else {
                // With two started activities, stopping one takes the count from 2 to 1 and posts
                // nothing; stopping the last takes it from 1 to 0 and posts background.
                mForegroundCount--;
                if (mForegroundCount <= 0) {
                    postStatus(false);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only destruction removes an activity. A stopped one stays in the list, so
            // getTopActivity can return an activity that is in the background.
            mActivityList.remove(activity);
        }

        /**
         * Moves the activity to the end of the list, adding it if absent; an activity already last
         * is left in place. The list never holds duplicates.
         */
        private void setTopActivity(Activity activity) {
            if (mActivityList.contains(activity)) {
                if (!activity.equals(mActivityList.getLast())) {
                    mActivityList.remove(activity);
                    mActivityList.addLast(activity);
                }
            } else {
                mActivityList.addLast(activity);
            }
        }

        /**
         * Listeners are called in the HashMap's iteration order, which is unspecified.
         */
        private void postStatus(boolean isForeground) {
            if (mStatusListenerMap.isEmpty()) {
                return;
            }
            // A copy, so a listener may remove itself while being called.
            for (OnAppStatusChangedListener listener : new HashMap<>(mStatusListenerMap).values()) {
                // addListener accepts a null listener, so null entries are skipped here.
                if (listener == null) {
                    continue;
                }
                if (isForeground) {
                    listener.onForeground();
                } else {
                    listener.onBackground();
                }
            }
        }
    }
}
