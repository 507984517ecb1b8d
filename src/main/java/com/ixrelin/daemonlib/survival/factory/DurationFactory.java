/*
 * Turns a pair of consecutive survival records into a duration model. The key is the start type
 * joined to the end type by a dash; it selects the model class, and the two timestamps become the
 * model's span.
 */
package com.ixrelin.daemonlib.survival.factory;

import com.ixrelin.daemonlib.survival.api.ISSSurvivalStatistics;
import com.ixrelin.daemonlib.survival.model.BackgroundAwakeDurationModel;
import com.ixrelin.daemonlib.survival.model.BackgroundDurationModel;
import com.ixrelin.daemonlib.survival.model.BackgroundLiveDurationModel;
import com.ixrelin.daemonlib.survival.model.DurationCommand;
import com.ixrelin.daemonlib.survival.model.FrontDurationModel;
import com.ixrelin.daemonlib.survival.model.IDurationModel;
import com.ixrelin.daemonlib.survival.model.SurvivalRecordModel;

import static com.ixrelin.daemonlib.survival.SurvivalConstant.BACK_TO_BACK;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.BACK_TO_CREAT;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.BACK_TO_FRONT;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.BACK_TO_UPDATE;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.CREAT_TO_FRONT;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.FRONT_TO_BACK;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.FRONT_TO_FRONT;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.STRIKE;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.UPDATE_TO_CREAT;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.UPDATE_TO_FRONT;
import static com.ixrelin.daemonlib.survival.SurvivalConstant.UPDATE_TO_UPDATE;
import static com.ixrelin.daemonlib.survival.api.ISSSurvivalStatistics.TAG;

/**
 * @ClassName DurationFactory
 * @Description 状态生成工厂
 */
public class DurationFactory {

    public static IDurationModel creatDurationModel(SurvivalRecordModel start, SurvivalRecordModel end) {

        IDurationModel model = null;
        // Null input yields null without logging.
        if (start == null || end == null) {
            return null;
        }
        // Only the type pair chooses the model; for example BACK and UPDATE give "BACK-UPDATE",
        // which maps to BackgroundAwakeDurationModel.
        String key = start.getType() + STRIKE + end.getType();
        DurationCommand command = new DurationCommand();
        // The command carries the start record's and end record's timestamps, so synthetic edge
        // records set by the caller trim the span to the query window.
        command.setStart(start.getTimestamp()).setEnd(end.getTimestamp());
        switch (key) {
            case FRONT_TO_BACK:
            case FRONT_TO_FRONT:
            case CREAT_TO_FRONT:
                model = new FrontDurationModel(command);
                break;
            case BACK_TO_BACK:
            case BACK_TO_CREAT:
            case UPDATE_TO_CREAT:
                model = new BackgroundDurationModel(command);
                break;
            case BACK_TO_UPDATE:
            case UPDATE_TO_UPDATE:
                model = new BackgroundAwakeDurationModel(command);
                break;
            case BACK_TO_FRONT:
            case UPDATE_TO_FRONT:
                model = new BackgroundLiveDurationModel(command);
                break;
            // Pairs not listed, such as FRONT-CREAT or CREAT-BACK, leave the model null, and null
            // is returned to the caller.
            default:
                break;
        }
        // The key is logged for every non-null pair, including unmatched ones.
        ISSSurvivalStatistics.getInstance().getmILog().i(TAG, "KEY = " + key);
        return model;
    }
}
