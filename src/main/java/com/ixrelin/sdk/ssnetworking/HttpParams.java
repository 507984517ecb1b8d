package com.ixrelin.sdk.ssnetworking;

import java.util.HashMap;

/**
 * 请求参数, 键为参数名, 值按 String.valueOf 发送
 */
public class HttpParams extends HashMap<String, Object> {
}
