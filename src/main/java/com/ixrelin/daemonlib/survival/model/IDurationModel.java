/*
 * Common contract that SurvivalResultModel uses to read a span's length and to dispatch on its
 * concrete type.
 */
package com.ixrelin.daemonlib.survival.model;

public interface IDurationModel {

    /**
     *  计时
     */
    long countDuration();

}
