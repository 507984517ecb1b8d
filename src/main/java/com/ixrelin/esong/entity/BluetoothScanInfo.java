/*
 * Read-only holder; timeout stays 0 unless it is filled when the request JSON is parsed.
 */
package com.ixrelin.esong.entity;

/**
 * Parameters of NaTool.startScanBlueTooth: the scan time in seconds.
 */
public class BluetoothScanInfo {

    private int timeout;

    public int getTimeout() {
        return timeout;
    }
}
