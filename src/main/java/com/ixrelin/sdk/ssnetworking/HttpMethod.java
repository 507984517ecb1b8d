package com.ixrelin.sdk.ssnetworking;

/**
 * 请求方式
 */
public enum HttpMethod {
    /**
     * 参数拼在 url 上
     */
    GET,
    /**
     * 表单提交
     */
    POST,
    /**
     * 原样提交一段文本(如 json)
     */
    POST_STRING,
    /**
     * multipart 文件上传
     */
    POST_FILE
}
