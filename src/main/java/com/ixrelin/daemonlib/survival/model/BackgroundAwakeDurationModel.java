/*
 * Wraps a DurationCommand as a background awake span, so that SurvivalResultModel can route it by
 * type. A null command counts as zero.
 */
package com.ixrelin.daemonlib.survival.model;

public class BackgroundAwakeDurationModel implements IDurationModel {

    private DurationCommand mCommand;

    public BackgroundAwakeDurationModel(DurationCommand command) {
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
