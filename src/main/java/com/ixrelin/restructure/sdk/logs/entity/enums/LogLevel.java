/*
 * Lists log levels from most to least severe, each with a numeric code from 0 for error up to 4
 * for verbose and a lowercase name.
 */
package com.ixrelin.restructure.sdk.logs.entity.enums;

public enum LogLevel {
    LEVEL_ERROR(0, "error"),
    LEVEL_WARN(1, "warn"),
    LEVEL_INFO(2, "info"),
    LEVEL_DEBUG(3, "debug"),
    LEVEL_VERBOSE(4, "verbose");
    private int levelCode;
    private String levelname;

    LogLevel(int levelCode, String levelname) {
        this.levelCode = levelCode;
        this.levelname = levelname;
    }

    public int getLevelCode() {
        return levelCode;
    }

    public String getLevelname() {
        return levelname;
    }
}
