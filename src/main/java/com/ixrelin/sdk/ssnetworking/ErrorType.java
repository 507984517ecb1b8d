/*
 * Lists the failure categories. Each carries a numeric code and a message that can be shown to the
 * user. Local failures use negative codes and HTTP failures use a status code.
 */
package com.ixrelin.sdk.ssnetworking;

/**
 * 网络错误类型
 */
public enum ErrorType {
    /**
     * 网络不通或无响应
     */
    NET(-1, "网络连接失败，请检查网络"),
    /**
     * HTTP 405
     */
    METHOD_NOT_ALLOWED(405, "请求方式不被允许"),
    /**
     * HTTP 4xx(405 除外)
     */
    URL_NOT_EXIST(404, "请求地址不存在"),
    /**
     * HTTP 5xx
     */
    SERVER(500, "服务器异常，请稍后重试"),
    /**
     * 返回数据解析失败
     */
    PARSE(-2, "数据解析失败");

    private final int value;
    private final String desc;

    ErrorType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Returns the code for the category, which is either a negative local code or an HTTP status.
     */
    public int value() {
        return value;
    }

    public String desc() {
        return desc;
    }
}
