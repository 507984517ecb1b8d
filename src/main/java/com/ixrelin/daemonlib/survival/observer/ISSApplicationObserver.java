/*
 * Records lifecycle transitions as timestamped SurvivalRecordModel entries through
 * SurvivalRecordManager, and keeps the foreground flag in ISSSurvivalStatistics current. On stop
 * it records BACK and starts a main-thread timer; while the app stays in the background, each
 * timer tick records UPDATE and re-arms the timer after SurvivalConstant.UPDATE_INTERVAL. On start
 * it sets the foreground flag, cancels the pending timer and records FRONT.
 */
package com.ixrelin.daemonlib.survival.observer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrelin.daemonlib.survival.SurvivalConstant;
import com.ixrelin.daemonlib.survival.api.ISSSurvivalStatistics;
import com.ixrelin.daemonlib.survival.manager.SurvivalRecordManager;
import com.ixrelin.daemonlib.survival.model.SurvivalRecordModel;

/**
 *  应用回调
 */
public class ISSApplicationObserver implements LifecycleObserver {

    private static final int UPDATE = 1;

    /**
     * Bound to the main looper, so UPDATE messages run on the main thread. At most one UPDATE is
     * pending at a time, because updateLiveTime removes any earlier one before scheduling.
     */
    private Handler mHandler;

    public ISSApplicationObserver() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE) {
                    Log.d("ISSSurvivalStatistics", "onUpdate");
                    // While the app is in the foreground the chain ends here: no record is added
                    // and no new UPDATE is scheduled.
                    if (!ISSSurvivalStatistics.getInstance().isForeground()) {
                        addRecord("UPDATE");
                        updateLiveTime();
                    }
                }
            }
        };
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        addRecord("CREAT");
        ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",  "onCreate");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        ISSSurvivalStatistics.getInstance().setForeground(true);
        // Cancelling the pending UPDATE stops background records once the app is visible again.
        if (mHandler.hasMessages(UPDATE)) {
            mHandler.removeMessages(UPDATE);
        }
        addRecord("FRONT");
        ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",  "onStart");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",  "onResume");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause() {
        ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",  "onPause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        // Clearing the flag first lets the scheduled UPDATE callbacks keep re-arming until the
        // next onStart.
        ISSSurvivalStatistics.getInstance().setForeground(false);
        addRecord("BACK");
        updateLiveTime();
        ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",  "onStop");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {

    }


    /**
     * Each record carries the wall-clock time of the event, in milliseconds from
     * System.currentTimeMillis.
     */
    private void addRecord(String type) {
        SurvivalRecordModel record = new SurvivalRecordModel();
        record.setType(type);
        record.setTimestamp(System.currentTimeMillis());
        SurvivalRecordManager.getInstance().addRecord(record);
        ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",
                "Add record = " + type);
    }


    /**
     * Also called from the handler to re-arm the timer; the delay is measured from this call.
     */
    public void updateLiveTime() {
        try {
            if (mHandler.hasMessages(UPDATE)) {
                mHandler.removeMessages(UPDATE);
            }
            mHandler.sendEmptyMessageDelayed(UPDATE, SurvivalConstant.UPDATE_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
