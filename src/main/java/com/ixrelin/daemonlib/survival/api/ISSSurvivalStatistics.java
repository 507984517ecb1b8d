/*
 * Works out how long the app spent in each recorded state within a time window, from state-change
 * records stored in the database. init opens the database through SurvivalRecordManager and
 * registers a process lifecycle observer. getSurvivalDuration reads all records and pairs
 * neighbouring ones, adding synthetic records at the window edges. Each pair goes to
 * DurationFactory, and the resulting models are fed into one SurvivalResultModel. The single
 * shared instance also holds the foreground flag and the logger that DurationFactory uses.
 */
package com.ixrelin.daemonlib.survival.api;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.ixrelin.daemonlib.DefaultLog;
import com.ixrelin.daemonlib.survival.factory.DurationFactory;
import com.ixrelin.daemonlib.survival.manager.SurvivalRecordManager;
import com.ixrelin.daemonlib.survival.model.SurvivalRecordModel;
import com.ixrelin.daemonlib.survival.model.SurvivalResultModel;
import com.ixrelin.daemonlib.survival.observer.ISSApplicationObserver;
import com.ixrelin.restructure.sdk.inter.ILog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @ClassName ISSSurvivalStatistics
 * @Description 应用后台存活时长统计
 */
public class ISSSurvivalStatistics {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ISSSurvivalStatistics instance = null;

    public static final String TAG = "ISSSurvivalStatistics";

    /**
     * 前后台状态
     */
    private boolean isForeground = true;

    private ILog mILog;

    public static ISSSurvivalStatistics getInstance() {
        if (instance == null) {
            synchronized (ISSSurvivalStatistics.class) {
                if (instance == null) {
                    instance = new ISSSurvivalStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化数据库操作和应用状态监听
     * @param application
     */
    public void init(Application application) {
        //初始化数据库操作
        SurvivalRecordManager.getInstance().init(application.getApplicationContext());
        //监听应用前后台事件
        ISSApplicationObserver observer = new ISSApplicationObserver();
        // init must run before getSurvivalDuration; otherwise the manager has no DAO, getRecords
        // yields null and the query returns null.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
    }

    /**
     * 请求存活时长
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public SurvivalResultModel getSurvivalDuration(long startTime, long endTime) {
        // Times are epoch milliseconds.
        getmILog().i(TAG, "StartTime = " + timeStamp2Date(startTime) + " : EndTime = " + timeStamp2Date(endTime));

        // The loop below treats this list as ordered by ascending timestamp, so index 0 is taken
        // as the earliest record.
        List<SurvivalRecordModel> records = SurvivalRecordManager.getInstance().getRecords();
        if (records == null || records.isEmpty()) {
            return null;
        }
        //结果对象
        SurvivalResultModel resultModel = new SurvivalResultModel();
        // If the earliest record is at or after endTime, nothing is known about the window, so
        // null is returned rather than an empty result.
        if (records.get(0).getTimestamp() >= endTime) {
            //直接返回空 表示在这段时间内没有存活记录
            return null;
        }
        // If every record precedes the window, the last known state covers it entirely, so one
        // segment startTime..endTime is built with that type on both ends.
        if (records.get(records.size() -1).getTimestamp() < startTime) {
            //最后一条数据小于开始时间，使用最后一条数据到结束时间得出结果
            SurvivalRecordModel start = new SurvivalRecordModel();
            start.setType(records.get(records.size() -1).getType());
            start.setTimestamp(startTime);
            SurvivalRecordModel end = new SurvivalRecordModel();
            end.setType(records.get(records.size() -1).getType());
            end.setTimestamp(endTime);
            resultModel.handleDuration(DurationFactory.creatDurationModel(start, end));
        } else {
            //是否处理过start的标记
            boolean isHandleStart = true;
            for (int i = 0; i < records.size(); i++) {
                SurvivalRecordModel record = records.get(i);
                getmILog().i(TAG, "Type: " + record.getType() + " Time: " + timeStamp2Date(record.getTimestamp()));
                // Records before startTime are skipped, but their type is still read later through
                // records.get(i - 1).
                if (record.getTimestamp() >= startTime) {
                    if (record.getTimestamp() <= endTime) {
                        //当前时间点在开始时间和结束时间之间
                        if (isHandleStart) {
                            isHandleStart = false;
                            // When the first in-window record is index 0, no earlier state is
                            // known, so the time from startTime to that record is not counted.
                            if (i > 0) {
                                //当前不为第一个元素
                                SurvivalRecordModel start = new SurvivalRecordModel();
                                start.setType(records.get(i - 1).getType());
                                start.setTimestamp(startTime);
                                resultModel.handleDuration(DurationFactory.creatDurationModel(start, record));
                            }
                        } else {
                            // Example: records FRONT@100, BACK@200, FRONT@400 with window
                            // 150..300; i=1 yields FRONT@150..BACK@200, then i=2 (400 > 300)
                            // yields BACK@200..BACK@300 and the loop stops.
                            resultModel.handleDuration(DurationFactory.creatDurationModel(records.get(i - 1), record));
                        }
                        // The last record in the window also gets a trailing segment to endTime,
                        // keeping its own type.
                        if (i == records.size() -1) {
                            //末尾
                            SurvivalRecordModel end = new SurvivalRecordModel();
                            end.setType(record.getType());
                            end.setTimestamp(endTime);
                            resultModel.handleDuration(DurationFactory.creatDurationModel(record, end));
                        }
                    } else {
                        // A previous record before startTime means no record fell inside the
                        // window, so the previous state spans the whole window.
                        if (i > 0 && records.get(i - 1).getTimestamp() < startTime) {
                            //时间区间只生活在一个状态下
                            SurvivalRecordModel start = new SurvivalRecordModel();
                            start.setType(records.get(i - 1).getType());
                            start.setTimestamp(startTime);
                            SurvivalRecordModel end = new SurvivalRecordModel();
                            end.setType(records.get(i - 1).getType());
                            end.setTimestamp(endTime);
                            resultModel.handleDuration(DurationFactory.creatDurationModel(start, end));
                        } else if (i > 0) {
                            //使用当前记录的前一条数据和 endTime 作为结果计算
                            SurvivalRecordModel end = new SurvivalRecordModel();
                            end.setType(records.get(i - 1).getType());
                            end.setTimestamp(endTime);
                            resultModel.handleDuration(DurationFactory.creatDurationModel(records.get(i - 1), end));
                        }
                        //之后的记录都在结束时间之后
                        break;
                    }
                }
            }
        }
        // Can still hold no durations, for example when the only in-window record is at index 0
        // and is also followed by records after endTime.
        return resultModel;
    }


    public boolean isForeground() {
        return isForeground;
    }

    /**
     * The manager initialises the database itself if init was never called.
     */
    public void clear(Application application) {
        SurvivalRecordManager.getInstance().clearRecords(application.getApplicationContext());
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }

    public void injectLog(ILog iLog) {
        this.mILog = iLog;
    }

    /**
     * Falls back to DefaultLog if nothing was injected; injectLog replaces the logger whenever it
     * is called.
     */
    public ILog getmILog() {
        if (mILog == null) {
            mILog = new DefaultLog();
        }
        return mILog;
    }

    /**
     * A new formatter is made per call and uses the default time zone and locale.
     */
    public static String timeStamp2Date(long longtime) {
        Date date = new Date(longtime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
