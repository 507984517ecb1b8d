/*
 * Defines the listener that receives the list of devices found by a scan.
 */
package com.ixrelin.sdk.printer.callback;

import com.ixrelin.sdk.printer.entity.DeviceInfo;

import java.util.List;

/**
 * @Description: 扫描设备回调接口
 */

public interface ScanDeviceCallback {
    public void scanDevice(List<DeviceInfo> deviceList);
}
