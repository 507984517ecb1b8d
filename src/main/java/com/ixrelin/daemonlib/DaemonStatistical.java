/*
 * Measures how long the app survives in the background and with the screen off, keeping every
 * value in one private SharedPreferences file. saveBackgroundFlag and saveLockScreenFlag store the
 * new state and then call statistical. statistical runs a small state machine per tracker: it
 * opens an interval, updates its elapsed time, or closes it and appends it to a comma-separated
 * history. uploadStatisticalData hands the largest entry of each history, as
 * day/hour/minute/second text, to a listener and clears the histories. setOnSurvivalListener
 * attaches an ApplicationObserver to the process lifecycle.
 */
package com.ixrelin.daemonlib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 守护进程存活统计
 */
public class DaemonStatistical {

    private static final String DAEMON_STATISTICAL_NAME = "ss_daemon_statistical";

    /**
     * All keys of the class live in this single file, so the flag setters, statistical and the
     * upload share state only through it.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(DAEMON_STATISTICAL_NAME,
                Context.MODE_PRIVATE);
    }

    //是否后台启动
    private static final String FLAG_IS_BACKGROUND = "flag_is_background";

    //后台进入时间
    private static final String FLAG_BACKGROUND_START_TIME = "flag_background_start_time";

    //后台存活时间
    private static final String FLAG_BACKGROUND_LIVE_TIME = "flag_background_live_time";

    //后台存活时间历史
    private static final String FLAG_BACKGROUND_LIVE_TIME_ARRAY= "flag_background_live_time_array";

    public static void saveBackgroundFlag(Context context, boolean isBackground){
        getSharedPreferences(context)
                .edit()
                .putBoolean(FLAG_IS_BACKGROUND,isBackground)
                .apply();
        // apply() updates the in-memory preferences at once, so statistical, called right after,
        // already reads the new flag before it reaches disk.
        statistical(context);
    }

    //是否息屏
    private static final String FLAG_IS_LOCK_SCREEN = "flag_is_lock_screen";

    //息屏进入时间
    private static final String FLAG_LOCK_SCREEN_START_TIME = "flag_lock_screen_start_time";

    //息屏存活时间
    private static final String FLAG_LOCK_SCREEN_LIVE_TIME = "flag_lock_screen_live_time";

    //息屏存活时间历史
    private static final String FLAG_LOCK_SCREEN_LIVE_TIME_ARRAY= "flag_lock_screen_live_time_array";

    //上传统计数据时间
    private static final String FLAG_STATISTICAL_UPLOAD_TIME = "flag_statistical_upload_time";

    private static final String FLAG_IS_STATISTICAL_UPLOAD = "flag_is_statistical_upload";

    public static void saveLockScreenFlag(Context context, boolean isLockScreen){
        getSharedPreferences(context)
                .edit()
                .putBoolean(FLAG_IS_LOCK_SCREEN, isLockScreen)
                .apply();
        statistical(context);
    }

    /** 统计后台（锁屏）存活时间
     */
    public static void statistical(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // Both trackers read from sharedPreferences and queue their writes on this one editor,
        // which is applied once at the end; reads never see the editor's pending values.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //时间大于60s
        long timeMin = 60 * 1000;

        // Intervals of 60000 ms or less are dropped instead of being added to the history.
        lockScreenStatistical(sharedPreferences, editor, timeMin);

        appBackgroundStatistical(sharedPreferences, editor, timeMin);

        editor.apply();

    }

    /**
     * Flagged with start 0 stores now as the start; flagged with a start stores now minus start as
     * live time; unflagged closes the interval. Example: start 1000 and a call at 91000 give live
     * time 90000, and on return to foreground the history goes from "" to "90000", later
     * "90000,120000".
     */
    private static void appBackgroundStatistical(SharedPreferences sharedPreferences, SharedPreferences.Editor editor, long timeMin) {
        if (sharedPreferences.getBoolean(FLAG_IS_BACKGROUND, false)){
            //app进入后台
            long startTime = sharedPreferences.getLong(FLAG_BACKGROUND_START_TIME, 0);
            if (startTime == 0){
                //app第一次进入后台
                editor.putLong(FLAG_BACKGROUND_START_TIME, System.currentTimeMillis());
            }else {
                //app已经进入后台，再次统计时间
                editor.putLong(FLAG_BACKGROUND_LIVE_TIME, System.currentTimeMillis() - startTime);
            }
        }else {
            //app回到前台
            long backgroundLiveTime = sharedPreferences.getLong(FLAG_BACKGROUND_LIVE_TIME, 0);
            
            // Live time is nonzero only if statistical ran again while still flagged after the
            // start was stored, so an enter and leave with no call in between records nothing.
            if (backgroundLiveTime > timeMin) {
                String backgroundLiveTimeArray = sharedPreferences.getString(FLAG_BACKGROUND_LIVE_TIME_ARRAY, "");
                String newBackgroundLiveTimeArray;

                if (TextUtils.isEmpty(backgroundLiveTimeArray)){
                    newBackgroundLiveTimeArray = String.valueOf(backgroundLiveTime);
                }else {
                    newBackgroundLiveTimeArray = backgroundLiveTimeArray + "," + backgroundLiveTime;
                }

                editor.putString(FLAG_BACKGROUND_LIVE_TIME_ARRAY, newBackgroundLiveTimeArray);
            }
            // Resetting to 0 lets the next flagged call take the startTime == 0 branch and open a
            // new interval.
            editor.putLong(FLAG_BACKGROUND_START_TIME, 0);
            editor.putLong(FLAG_BACKGROUND_LIVE_TIME, 0);
    
        }
    }

    /**
     * Same scheme as appBackgroundStatistical, applied to the screen-off keys.
     */
    private static void lockScreenStatistical(SharedPreferences sharedPreferences, SharedPreferences.Editor editor, long timeMin) {
        if (sharedPreferences.getBoolean(FLAG_IS_LOCK_SCREEN, false)){
            //app进入息屏
            long startTime = sharedPreferences.getLong(FLAG_LOCK_SCREEN_START_TIME, 0);
            if (startTime == 0){
                //app第一次进入息屏
                editor.putLong(FLAG_LOCK_SCREEN_START_TIME, System.currentTimeMillis());
            }else {
                //app已经息屏，再次统计时间
                editor.putLong(FLAG_LOCK_SCREEN_LIVE_TIME, System.currentTimeMillis() - startTime);
            }
        }else {
            //app解锁
            long lockScreenLiveTime = sharedPreferences.getLong(FLAG_LOCK_SCREEN_LIVE_TIME, 0);
            if (lockScreenLiveTime > timeMin){
                String lockScreenLiveTimeArray = sharedPreferences.getString(FLAG_LOCK_SCREEN_LIVE_TIME_ARRAY, "");
                String newLockScreenLiveTimeArray;

                if (TextUtils.isEmpty(lockScreenLiveTimeArray)){
                    newLockScreenLiveTimeArray = String.valueOf(lockScreenLiveTime);
                }else {
                    newLockScreenLiveTimeArray = lockScreenLiveTimeArray + "," + lockScreenLiveTime;
                }

                editor.putString(FLAG_LOCK_SCREEN_LIVE_TIME_ARRAY, newLockScreenLiveTimeArray);
            }
            editor.putLong(FLAG_LOCK_SCREEN_START_TIME, 0);
            editor.putLong(FLAG_LOCK_SCREEN_LIVE_TIME, 0);
        }
    }

    @Deprecated
    public static void printStatisticalData(Context context){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String lockScreenLiveTimeArray = sharedPreferences.getString(FLAG_LOCK_SCREEN_LIVE_TIME_ARRAY, "");
        String backgroundLiveTimeArray = sharedPreferences.getString(FLAG_BACKGROUND_LIVE_TIME_ARRAY, "");
        // Only logs the two maxima; unlike uploadStatisticalData it leaves both histories in
        // place.
        String maxBackgroundLiveTime = getMaxLiveTime(backgroundLiveTimeArray);
        String maxLockScreenLiveTime = getMaxLiveTime(lockScreenLiveTimeArray);

        SDaemonLog.log("maxBackgroundLiveTime->" + maxBackgroundLiveTime + "   " + "maxLockScreenLiveTime->" + maxLockScreenLiveTime);

    }

    public static void uploadStatisticalData(Context context, StatisticalListener listener){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String uploadTime = sharedPreferences.getString(FLAG_STATISTICAL_UPLOAD_TIME, "");
        boolean isUploadStatistical = sharedPreferences.getBoolean(FLAG_IS_STATISTICAL_UPLOAD,false);
        // Day granularity in the default time zone, so a new calendar day re-enables the upload.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        //上传过不统计（每天只统计一次）
        if (TextUtils.equals(uploadTime, currentTime)  && isUploadStatistical){
            // Skips only when the stored date equals today and the uploaded flag is true; once
            // today's date is written, further calls that day stop here.
            return;
        }

        String lockScreenLiveTimeArray = sharedPreferences.getString(FLAG_LOCK_SCREEN_LIVE_TIME_ARRAY, "");
        String backgroundLiveTimeArray = sharedPreferences.getString(FLAG_BACKGROUND_LIVE_TIME_ARRAY, "");
        String maxBackgroundLiveTime = getMaxLiveTime(backgroundLiveTimeArray);
        String maxLockScreenLiveTime = getMaxLiveTime(lockScreenLiveTimeArray);


        SDaemonLog.log("maxBackgroundLiveTime->" + maxBackgroundLiveTime + "   " + "maxLockScreenLiveTime->" + maxLockScreenLiveTime);

        //存活时间不为空则上传
        if (listener != null){
            if ((!TextUtils.isEmpty(maxBackgroundLiveTime) || !TextUtils.isEmpty(maxLockScreenLiveTime))){
                listener.statistical(maxBackgroundLiveTime, maxLockScreenLiveTime);
            }else {
                // Returns before clearing, so the day is not marked and a later call the same day
                // tries again.
                return;
            }
        }
        //清空历史数据
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Reached after the listener ran, or when listener is null, in which case the histories
        // are discarded and the day is marked without any callback.
        editor.putString(FLAG_BACKGROUND_LIVE_TIME_ARRAY, "");
        editor.putString(FLAG_LOCK_SCREEN_LIVE_TIME_ARRAY, "");
        editor.putString(FLAG_STATISTICAL_UPLOAD_TIME, currentTime);
        editor.putBoolean(FLAG_IS_STATISTICAL_UPLOAD, true);
        editor.apply();

    }

    /**
     * Keeps the largest millisecond entry and formats it with getDistanceTime; empty input stays 0
     * and gives "". Example: "90000,3725000" yields 1小时2分钟5秒. Long.valueOf throws
     * NumberFormatException on any non-numeric entry.
     */
    private static String getMaxLiveTime(String liveTimeArray){
        long liveTime = 0;

        if (!TextUtils.isEmpty(liveTimeArray)){
            String[] tempLiveTimeArray = liveTimeArray.split(",");
            liveTime =  Long.valueOf(tempLiveTimeArray[0]);

            //求出数组里面最大的存活时间
            for (int i = 1; i < tempLiveTimeArray.length; i++){
                long tempTime = Long.valueOf(tempLiveTimeArray[i]);
                if (tempTime > liveTime){
                    liveTime = tempTime;
                }
            }

        }
        return getDistanceTime(liveTime);
    }


    /**
     * Receives formatted maxima; either may be "", but uploadStatisticalData calls it only when at
     * least one is nonempty.
     */
    public interface StatisticalListener{
        void statistical(String backgroundMaxLiveTime , String lockScreenMaxLiveTime);
    }

    public interface OnSurvivalListener{

        //唤醒回调
        void onAwake(long appBackgroundLiveTime, long screenLockLiveTime, long ApplicationLiveTime, int recycleCount, long timeInterval);

        //回收回调
        void onRecycle(long appBackgroundLiveTime, long screenLockLiveTime, long awakeTime, long recycleTime, int recycleCount, long timeInterval);
    }

    /**
     * Splits milliseconds into days and the remaining hours, minutes and seconds, truncating below
     * one second. Leading zero units are dropped, but once a unit is printed every smaller one
     * follows, even if 0. Example: 90061000 gives 1天1小时1分钟1秒; 500 gives "".
     */
    private static String getDistanceTime(long time) {

        if (time <= 0){
            return "";
        }

        long day = 1000 * 60 * 60 * 24;
        long hour = 1000 * 60 * 60;
        long min = 1000 * 60;
        long sec = 1000;

        long day1 = time / day;
        long hour1 = (time / hour) - 24 * day1;
        long min1 = (time / min) - 24 * day1 * 60 - 60 * hour1;
        long sec1 = (time / sec) - 24 * day1 * 60 * 60 - 60 * hour1 * 60 - 60 * min1;

        String tempTime = "";

        if (day1 != 0){

            tempTime = day1 + "天" + hour1 + "小时" + min1 + "分钟" + sec1 + "秒";

        }else if (hour1 != 0){

            tempTime = hour1 + "小时" + min1 + "分钟" + sec1 + "秒";

        }else if (min1 != 0){

            tempTime = min1 + "分钟" + sec1 + "秒";
        }else if (sec1 != 0){
            tempTime = sec1 + "秒";
        }
        return tempTime;
    }


    /**
     * ProcessLifecycleOwner reports lifecycle events for the whole process rather than one
     * activity. Each call registers another new observer and then triggers onSurvivalCallBack(1)
     * at once.
     */
    public static void setOnSurvivalListener(Application application, OnSurvivalListener listener){

        ApplicationObserver applicationObserver;

        applicationObserver = new ApplicationObserver();
        applicationObserver.setApplication(application);
        applicationObserver.setOnSurvivalListener(listener);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(applicationObserver);

        applicationObserver.onSurvivalCallBack(1);
    }



}
