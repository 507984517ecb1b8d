package com.ixrelin.esong.dsbridge;

/**
 * 回调接口交互类
 *
 * @param <T> 泛型
 */
public interface CompletionHandler<T> {
    /**
     * Both the final value and the progress data use the same type T.
     */
    void complete();

    void complete(T retValue);

    void setProgressData(T value);
}
