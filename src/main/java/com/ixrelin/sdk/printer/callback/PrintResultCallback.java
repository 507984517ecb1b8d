package com.ixrelin.sdk.printer.callback;

/**
 * @Description: 打印结果回调接口
 */

public interface PrintResultCallback {
    /**
     * 打印完成
     */
    public void printComplete();

    /**
     * 打印失败
     */
    public void printFail(String msg);
}
