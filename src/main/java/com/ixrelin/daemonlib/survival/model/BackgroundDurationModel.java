/*
 * Wraps a DurationCommand as a plain background span, which SurvivalResultModel adds only to total
 * background time. A null command yields zero.
 */
package com.ixrelin.daemonlib.survival.model;

/**
 * 单位时间: 毫秒
 */
public class BackgroundDurationModel implements IDurationModel {

    private DurationCommand mCommand;

    public BackgroundDurationModel(DurationCommand command) {
        mCommand = command;
    }

    @Override
    public long countDuration() {
        if (mCommand == null) {
            return 0;
        }
        return mCommand.countDuration();
    }
}
