/*
 * Parameter holder with a single number string, read through getNumber.
 */
package com.ixrelin.esong.webProtocol.paramBean;

/**
 * 拨号协议参数 {number}
 */
public class NumberEntity {
    private String number;

    public String getNumber() {
        return number;
    }
}
