/*
 * Holds the record type codes and the transition keys built from them, each key being a previous
 * type, a dash and a next type, which DurationFactory matches to choose a duration model.
 */
package com.ixrelin.daemonlib.survival;

public class SurvivalConstant {

    public static final String TYPE_FRONT = "FRONT";

    public static final String TYPE_CREAT = "CREAT";

    public static final String TYPE_BACK = "BACK";

    public static final String TYPE_UPDATE = "UPDATE";

    public static final String STRIKE = "-";

    /**
     * Every key must equal the string DurationFactory builds as start type + STRIKE + end type,
     * for example "FRONT-BACK".
     */
    public static final String FRONT_TO_FRONT = TYPE_FRONT + STRIKE + TYPE_FRONT;

    public static final String FRONT_TO_BACK = TYPE_FRONT + STRIKE + TYPE_BACK;

    public static final String BACK_TO_FRONT = TYPE_BACK + STRIKE + TYPE_FRONT;

    public static final String BACK_TO_BACK = TYPE_BACK + STRIKE + TYPE_BACK;

    public static final String BACK_TO_CREAT = TYPE_BACK + STRIKE + TYPE_CREAT;

    public static final String BACK_TO_UPDATE = TYPE_BACK + STRIKE + TYPE_UPDATE;

    public static final String CREAT_TO_FRONT = TYPE_CREAT + STRIKE + TYPE_FRONT;

    public static final String UPDATE_TO_CREAT = TYPE_UPDATE + STRIKE + TYPE_CREAT;

    public static final String UPDATE_TO_FRONT = TYPE_UPDATE + STRIKE + TYPE_FRONT;

    public static final String UPDATE_TO_UPDATE = TYPE_UPDATE + STRIKE + TYPE_UPDATE;

    /**
     * 30 * 1000 is evaluated as int (30000) and then widened to long.
     */
    public static final long UPDATE_INTERVAL = 30 * 1000;

}
