/*
 * Wraps a DurationCommand as a background live span, which SurvivalResultModel adds to both the
 * background and live totals. A null command yields zero.
 */
package com.ixrelin.daemonlib.survival.model;

public class BackgroundLiveDurationModel implements IDurationModel {


    private DurationCommand mCommand;

    public BackgroundLiveDurationModel(DurationCommand command) {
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
