/*
 * Holds a start and an end timestamp, set through chainable setters, and reports their difference.
 * It reports zero when either is unset, non-positive or out of order.
 */
package com.ixrelin.daemonlib.survival.model;

public class DurationCommand {

    private long start;

    private long end;

    public long countDuration() {
        // For example, start 1000 and end 4000 give 3000, while an end still at 0 gives 0.
        if (end > 0 && start > 0 && end > start) {
            return end - start;
        } else {
            return 0;
        }
    }

    public DurationCommand setStart(long start) {
        this.start = start;
        return this;
    }

    public DurationCommand setEnd(long end) {
        this.end = end;
        return this;
    }
}
