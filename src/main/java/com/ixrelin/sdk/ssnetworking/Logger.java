/*
 * Receives request and response text when logging is enabled.
 */
package com.ixrelin.sdk.ssnetworking;

/**
 * 网络日志输出
 */
public interface Logger {

    void log(String content);
}
