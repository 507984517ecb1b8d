/*
 * Runs as a long-lived worker service on top of AbsWorkService. start() launches it through
 * SysAdaptiveUtils, and onStartCommand posts the service notification before passing the start to
 * the base class, which then calls the work hooks. startWork creates a ten-second RxJava interval
 * whose ticks do nothing, and isWorkRunning reports the work as running while that subscription is
 * live. stopWork disposes the subscription and sets the flag that shouldStopService returns.
 */
package com.ixrelin.esong.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import com.ixrelin.daemonlib.AbsWorkService;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.utils.SysAdaptiveUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class AppService extends AbsWorkService {
    /**
     * Starts false and is set true only by stopWork. Nothing here resets it, so once work is
     * stopped, shouldStopService keeps answering true.
     */
    private boolean isShouldStopService;
    private Disposable mDisposable;
    private static final String TAG = AppService.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, AppService.class);
        SysAdaptiveUtils.startService(context,intent);
    }

    @Override
    public void onCreate() {
        SSLogManager.d(TAG,"onCreate");
        super.onCreate();
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return isShouldStopService;
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        //若还没有取消订阅，就说明任务还在运行。
        return mDisposable != null && !mDisposable.isDisposed();
    }

    @Override
    public IBinder onBindService(Intent intent, Void alwaysNull) {
        // Each bind returns the binder of a new Messenger whose Handler has no message handling of
        // its own.
        return new Messenger(new Handler()).getBinder();
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        isShouldStopService = true;
        //取消定时器的任务
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        // The null check means the timer is created only once. After stopWork disposes it the
        // field stays non-null, so a later startWork neither restarts nor replaces it, and
        // isWorkRunning then reports false.
        if (mDisposable == null) {
            mDisposable = Observable
                    .interval(10, TimeUnit.SECONDS)
                    .doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                        }
                    }).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                        }
                    });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SSLogManager.d(TAG,"onStartCommand");
        SysAdaptiveUtils.startAppServiceNotify(this);
        return super.onStart(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SSLogManager.d(TAG,"onDestroy");
    }
}
