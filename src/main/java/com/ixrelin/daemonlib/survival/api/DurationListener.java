/*
 * Callback that receives a computed survival result model.
 */
package com.ixrelin.daemonlib.survival.api;

import com.ixrelin.daemonlib.survival.model.SurvivalResultModel;

public interface DurationListener {

    void onResult(SurvivalResultModel endDuration);
}
