package com.ixrelin.esong.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixrelin.esong.entity.BaseResp;

public class JsDataUtils {

    /**
     * 封装返回数据
     *
     * @param data
     * @return
     */
    public static String getRespJsonStr(Object data) {
        return getRespJsonStr(data, 200);
    }

    /**
     * 封装失败返回数据
     *
     * @return
     */
    public static String getRespFailJsonStr() {
        // Status 500 with null data and an empty err.
        return getRespJsonStr(null, 500);
    }

    /**
     * 封装返回数据
     *
     * @param data
     * @return
     */
    public static String getRespJsonStr(Object data, int code) {
        return getRespJsonStr(data, code, "");
    }

    /**
     * 封装返回数据
     *
     * @param data
     * @return
     */
    public static String getRespJsonStr(Object data, int code, String msg) {
        // data must be a JsonElement or null. Any other type throws ClassCastException, which is
        // caught, so the result is "".
        String result = "";
        try {
            BaseResp resp = new BaseResp();
            resp.setData((JsonElement) data);
            resp.setStatus(code);
            resp.setErr(msg);
            Gson gson = new Gson();
            result = gson.toJson(resp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析JS传参
     *
     * @param jsonStr
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T parseParams(String jsonStr, Class<T> clazz) {
        // Returns null when parsing fails. Gson also returns null for null or empty input.
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
