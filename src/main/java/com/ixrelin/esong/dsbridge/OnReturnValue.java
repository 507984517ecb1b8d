package com.ixrelin.esong.dsbridge;

/**
 * 回调接口交互类
 * @param <T>泛型
 */
public interface OnReturnValue<T > {
    /**
     * Receives a value of type T; this is the interface's only method.
     */
    void onValue(T retValue);
}
