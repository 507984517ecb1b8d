package com.ixrelin.sdk.printer.callback;

/**
 * @Description: 连接状态回调接口
 **/

public interface DeviceConnectChangeCallback {

    /**
     * 连接成功
     */
    public void connectSuc();

    /**
     * 连接失败
     */
    public void connectFail(String msg);
}
