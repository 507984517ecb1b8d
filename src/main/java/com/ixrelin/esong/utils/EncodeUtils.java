/*
 * Lazily created singleton wrapping Android's Base64 encoder.
 */
package com.ixrelin.esong.utils;

import android.util.Base64;

/**
 * 编码工具类
 */
public class EncodeUtils {
    private static EncodeUtils instance;

    private EncodeUtils() {
    }

    /**
     * Creation is not synchronised, but the instance holds no state, so every instance behaves the
     * same.
     */
    public static EncodeUtils getInstance() {
        if (null == instance) {
            instance = new EncodeUtils();
        }
        return instance;
    }

    /**
     * Base64编码，结果不含换行（NO_WRAP），可直接拼入data url或js字符串
     */
    public String base64Encode(byte[] input) {
        // For example, the bytes {1, 2, 3} encode to "AQID".
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
