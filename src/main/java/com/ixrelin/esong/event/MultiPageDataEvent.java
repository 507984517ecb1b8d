/*
 * Immutable event object carrying one string payload, set in the constructor and read back through
 * getData.
 */
package com.ixrelin.esong.event;

/**
 * Posted by esong.registerBroadcast; every open page forwards data to its "ipcBroadcast" handler.
 */
public class MultiPageDataEvent {
    private String data;

    public MultiPageDataEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
