/*
 * Printer record built from a name, a state and a MAC address. Only the MAC can be read back in
 * code, through getIdentifier.
 */
package com.ixrelin.esong.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A printer as the page sees it: listed by scanSuccess and currentPeripheral, and sent back by
 * connectPeripheral (as listed, or as {identifier}), so the JSON of this class makes the round trip.
 * The MAC address identifies it.
 */
public class BluetoothDeviceInfo {

    private String name;
    private int state;
    /**
     * Read from either "mac" or "identifier", and written as "mac".
     */
    @SerializedName(value = "mac", alternate = "identifier")
    private String mac;

    public BluetoothDeviceInfo(String name, int state, String mac) {
        this.name = name;
        this.state = state;
        this.mac = mac;
    }

    public String getIdentifier() {
        return mac;
    }
}
