/*
 * Wraps a DurationCommand as a foreground span, which SurvivalResultModel adds to foreground time.
 * A null command counts as zero.
 */
package com.ixrelin.daemonlib.survival.model;

public class FrontDurationModel implements IDurationModel {


    private DurationCommand mCommand;

    public FrontDurationModel(DurationCommand command) {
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
