/*
 * Read-only holder; data stays null unless it is filled when the request JSON is parsed.
 */
package com.ixrelin.esong.entity;

/**
 * Parameters of NaTool.sendPrintData: the print commands as a hex string.
 */
public class BluetoothPrintInfo {

    private String data;

    public String getData() {
        return data;
    }
}
