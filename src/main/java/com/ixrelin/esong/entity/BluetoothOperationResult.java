/*
 * Write-only holder whose values are read only when it is serialised.
 */
package com.ixrelin.esong.entity;

/**
 * Result of a printer operation for the page: success 1 or 0, with the reason in errorMsg.
 */
public class BluetoothOperationResult {

    /**
     * An int rather than a boolean: 1 means success, 0 failure.
     */
    private int success;
    private String errorMsg;

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
