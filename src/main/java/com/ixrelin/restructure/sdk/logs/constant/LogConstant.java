/*
 * Holds shared log constants: the timestamp and file-date patterns, the separators, the log
 * directory path, the file extension and the maximum log file size.
 */
package com.ixrelin.restructure.sdk.logs.constant;

public class LogConstant {

    /**
     * 时间格式
     */
    public static String TIME_FORMAT_LOG = "yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * 分割符
     */
    public static String FLAG_LOG_SEPARATOR = "|";
    public static String FLAG_LOG_FILE_SEPARATOR = "-";

    /**
     * SDK存放LOG存放路径
     */
    public static String PATH_FILE_LOG = "/Android/data/com.ixrelin/log/";

    /**
     * Log日志的类型
     */
    public static String LOG_FILE_NAME_TYPE = ".log";

    public static String TIME_FORMAT_FILE = "yyyy-MM-dd";

    /**
     * Log日志的最大大小
     */
    public static long LOG_FILE_MAX_LENGHT = Long.MAX_VALUE;
}
