/*
 * Accumulates foreground, background, background-live and background-wake totals from duration
 * models fed one at a time into handleDuration, and exposes them through getters. A call adds the
 * model's duration to the totals chosen by its concrete type, then logs all four. The totals never
 * shrink, because DurationCommand never returns a negative span.
 */
package com.ixrelin.daemonlib.survival.model;

import com.ixrelin.daemonlib.survival.api.ISSSurvivalStatistics;

import java.io.Serializable;

public class SurvivalResultModel implements Serializable {

    /**
     *  前台时长
     */
    private long foregroundDuration;

    /**
     * 后台时长(存活 + 未存活)
     */
    private long backgroundDuration;

    /**
     * 后台存活时长
     */
    private long backgroundLiveDuration;

    /**
     *  后台未休眠时长
     */
    private long backgroundWakeDuration;


    public SurvivalResultModel() {

    }

    public long getForegroundDuration() {
        return foregroundDuration;
    }

    public long getBackgroundDuration() {
        return backgroundDuration;
    }

    public long getBackgroundLiveDuration() {
        return backgroundLiveDuration;
    }

    public long getBackgroundWakeDuration() {
        return backgroundWakeDuration;
    }

    public void handleDuration(IDurationModel model) {
        // A null model leaves the totals unchanged and skips the summary log.
        if (model == null) {
            return;
        }

        // The chain tests concrete types, so an unrecognised IDurationModel adds nothing but still
        // reaches the summary log.
        if (model instanceof FrontDurationModel) {
            foregroundDuration = foregroundDuration + model.countDuration();
            ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics","FrontDurationModel");
        } else if (model instanceof BackgroundDurationModel) {
            backgroundDuration = backgroundDuration + model.countDuration();
            ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",  "BackgroundDurationModel");
        } else if (model instanceof BackgroundLiveDurationModel) {
            // Live spans count toward both total background time and live time.
            backgroundDuration = backgroundDuration + model.countDuration();
            backgroundLiveDuration = backgroundLiveDuration + model.countDuration();
            ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",  "BackgroundLiveDurationModel");
        } else if (model instanceof BackgroundAwakeDurationModel) {
            ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",  "BackgroundAwakeDurationModel" + model.countDuration());
            backgroundDuration = backgroundDuration + model.countDuration();
            // Spans over 90000 count only toward total background time. For example, 60000 adds to
            // the background, live and wake totals, while 120000 adds to the background total
            // alone.
            if (model.countDuration() > 90000L) {
                return;
            }
            backgroundLiveDuration = backgroundLiveDuration + model.countDuration();
            backgroundWakeDuration = backgroundWakeDuration + model.countDuration();
        }
        ISSSurvivalStatistics.getInstance().getmILog().i("ISSSurvivalStatistics",
                "前台时间: "  + foregroundDuration + " 后台时间: " + backgroundDuration +
                " 后台存活时长 " + backgroundLiveDuration + " 后台未休眠时长 " + backgroundWakeDuration);

    }
}
