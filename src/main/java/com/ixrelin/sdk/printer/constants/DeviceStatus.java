package com.ixrelin.sdk.printer.constants;

/**
 * @Description: 蓝牙设备状态
 */

public class DeviceStatus {

    /**
     * 未连接
     */
    public static int STATE_DISCONNECTED = 0;

    /**
     * 连接中
     */
    public static int STATE_CONNECTING = 1;


    /**
     * 已连接
     */
    public static int STATE_CONNECTED = 2;

    /**
     * 连接中断
     */
    public static int STATE_DISCONNECTING = 3;

}
