/*
 * Turns a Throwable into text for log output, either by hand from its class, message and frames or
 * through printStackTrace.
 */
package com.ixrelin.restructure.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Title: 异常工具类
 */
public class ExceptionUtils {
    /**
     * 将异常类名、信息及堆栈拼接为字符串，便于写入log日志
     */
    @Deprecated
    public static String logClzInfo(Throwable e) {
        StringBuilder stackTrace = new StringBuilder();
        stackTrace.append(e.getClass()).append(" ").append(e.getMessage());
        for (StackTraceElement stackTraceElement : e.getStackTrace()) {
            // Frames are joined with a tab and "at" but no line break, so the result is one line;
            // e.getClass() prints as "class " followed by the name.
            stackTrace.append("\tat ").append(stackTraceElement);
        }
        return stackTrace.toString();
    }

    /**
     * 获得异常堆栈
     *
     * @param throwable
     * @return
     */
    public static String getStackTraceAsString(Throwable throwable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        printWriter.close();
        return result.toString();
    }

}
