/*
 * Runs work either on the main thread or on one lazily created background thread, and sends each
 * background result back to the main thread. A Task is a Runnable handed to executeBySingle. The
 * shared executor runs it on its single worker thread, and Task.run then calls runOnUiThread to
 * deliver exactly one of onSuccess, onCancel or onFail. Because there is one worker, tasks run one
 * at a time in the order they were submitted. Their main-thread callbacks are posted in that same
 * order.
 */
package com.ixrelin.restructure.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具类：主线程执行，以及单线程池中执行后台任务（结果回到主线程）。
 */
public class ThreadUtils {

    /**
     * Bound to the main Looper, so anything posted here runs on the main thread whichever thread
     * posts it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Created on first use and kept for the life of the process; every task shares this one
     * thread.
     */
    private static ExecutorService sSingleExecutor;

    private ThreadUtils() {
    }

    /**
     * 在主线程执行；已在主线程时直接执行，否则投递到主线程队列
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing Loopers tells whether the caller is already on the main thread. In that case
        // the runnable runs immediately and synchronously, with no posting delay.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * 在单线程池中执行任务，任务按提交顺序逐个执行
     */
    public static <T> void executeBySingle(Task<T> task) {
        getSingleExecutor().execute(task);
    }

    /**
     * Synchronized so that two threads asking at the same moment cannot each create their own
     * executor.
     */
    private static synchronized ExecutorService getSingleExecutor() {
        if (sSingleExecutor == null) {
            sSingleExecutor = Executors.newSingleThreadExecutor();
        }
        return sSingleExecutor;
    }

    /**
     * 后台任务：doInBackground在工作线程执行，onSuccess/onFail/onCancel在主线程回调。
     * 任务线程被中断（InterruptedException）时回调onCancel。
     */
    public abstract static class Task<T> implements Runnable {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            // The catch order matters: InterruptedException is caught before Throwable, so an
            // interrupt reports onCancel and not onFail. A null result is allowed and goes to
            // onSuccess unchanged.
            try {
                final T result = doInBackground();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            } catch (InterruptedException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCancel();
                    }
                });
            } catch (final Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFail(t);
                    }
                });
            }
        }
    }
}
