/*
 * Runs a repeating callback on a dedicated HandlerThread. start or startInternal creates the
 * thread and a WorkHandler on its Looper, then posts MSG_TIMER. Each handled message calls onTimer
 * with timerId and reposts itself after timerInterval until timerCanceled is set. stop sets that
 * flag and quits the thread, and finalize also calls stop. start fires the first callback at once,
 * while startInternal waits one interval.
 */
package com.ixrelin.daemonlib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 基于Handler+HandlerThread 实现的一个简单定时器,用于支持后台线程中循环调用而不至于睡死
 * 有需要使用定时的地方可以创建该对象实现
 */
public class ThreadTimer {
    // 后台线程基础名称
    private final String THREAD_BASE_NAME = "daemon_time_thread";
    // 定时消息
    private final int MSG_TIMER = 0;
    // 定时器Id
    private int timerId = 0;
    // 定时器间隔
    private long timerInterval = 0;
    // 定时器是否被取消
    private boolean timerCanceled = true;
    // 定时器使用的线程
    private HandlerThread mThread = null;
    // 定时器的Handler
    private WorkHandler mHandler = null;
    // 定时器回调的接口
    private TimerCallBack mTimerCallBack = null;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        stop();
    }

    /**
     * The timer stays idle until start or startInternal; timerCanceled starts true so the first
     * start passes its guard.
     */
    public ThreadTimer(int timerId, long timerInterval, TimerCallBack callBack) {
        super();

        this.timerId = timerId;
        this.timerInterval = timerInterval;
        this.mTimerCallBack = callBack;
    }


    /**
     * 时间到调用的接口，需要处理时，由用户处理。
     */
    public static interface TimerCallBack {
        void onTimer(int timerId);
    }


    /**
     * 处理接口到时间的事件处理
     */
    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_TIMER) {
                if (null != mTimerCallBack) {
                    try {
                        // Exceptions from onTimer are caught and printed, so a failing callback
                        // neither stops the repeat nor ends the thread.
                        mTimerCallBack.onTimer(timerId);
                    } catch (Exception e) {
                        //处理异常
                        e.printStackTrace();
                    }
                }

                // 在到时的处理没有被取消的情况下，开始下次定时。
                if (!timerCanceled) {
                    // The next tick is queued only after the callback returns, so the period is
                    // timerInterval plus the callback's run time.
                    sendEmptyMessageDelayed(MSG_TIMER, timerInterval);
                }
            }
        }

    }


    /**
     * 开始定时器
     */
    public void start() {
        // 已经开启了就不再开了
        if (!timerCanceled) {
            // Already running, so start is a no-op; otherwise stop first quits any leftover thread
            // before a new one named daemon_time_thread plus timerId is made.
            return;
        }

        // 先确保已经取消了上一次的定时，然后才开始
        stop();

        // 标记为开始
        timerCanceled = false;

        // 启动后台线程
        String threadName =  THREAD_BASE_NAME + timerId;
        mThread = new HandlerThread(threadName);
        // getLooper below waits until the started thread has prepared its Looper, so the thread
        // must be started first.
        mThread.start();

        // 启动handler
        mHandler = new WorkHandler(mThread.getLooper());
        // Zero delay makes the first onTimer run as soon as the new thread takes the message.
        mHandler.sendEmptyMessageDelayed(MSG_TIMER, 0);
    }

    /**
     * 开启定时器，立即进入第一个间隔
     */
    public void startInternal() {
        // 已经开启了就不再开了
        if (!timerCanceled) {
            return;
        }

        // 先确保已经取消了上一次的定时，然后才开始
        stop();

        // 标记为开始
        timerCanceled = false;

        // 启动后台线程
        String threadName =  THREAD_BASE_NAME + timerId;
        mThread = new HandlerThread(threadName);
        mThread.start();

        // 启动handler
        mHandler = new WorkHandler(mThread.getLooper());
        // Unlike start, the first callback waits one full timerInterval.
        mHandler.sendEmptyMessageDelayed(MSG_TIMER, timerInterval);
    }

    /**
     * 结束定时器
     */
    public void stop() {
        // 标记为取消
        timerCanceled = true;

        // 取消后台线程
        if (null != mThread) {
            // quit drops the queued MSG_TIMER; a callback already running finishes and, seeing
            // timerCanceled true, does not reschedule.
            mThread.quit();
            mThread = null;
        }

        if (null != mHandler) {
            mHandler = null;
        }
    }

    /**
     * 设置定时器间隔
     */
    public void setTimer(long timer) {
        // Negative values and the current value are ignored; a change applies from the next
        // reschedule, not to a delay already queued.
        if (timer >= 0 && timerInterval != timer) {
            // 更改间隔
            timerInterval = timer;
        }
    }

    /**
     * 获取定时器间隔
     */
    public long getTimerInterval() {
        return timerInterval;
    }

}
