/*
 * Describes one Bluetooth device in a scan list. Identity depends only on the MAC address, so name
 * and state can change without affecting equality.
 */
package com.ixrelin.sdk.printer.entity;

import android.text.TextUtils;

/**
 * @Description: 蓝牙设备信息。两个设备MAC地址相同即视为同一设备（扫描结果按此去重）。
 */
public class DeviceInfo {

    /**
     * 设备名称
     */
    private String name;

    /**
     * MAC地址
     */
    private String macAdress;

    /**
     * 连接状态，取值见 DeviceStatus，默认未连接
     */
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAdress() {
        return macAdress;
    }

    public void setMacAdress(String macAdress) {
        this.macAdress = macAdress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Name and state are ignored. Two devices whose MACs are both null count as equal, because
     * TextUtils.equals returns true for two nulls.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        return TextUtils.equals(macAdress, ((DeviceInfo) o).macAdress);
    }

    @Override
    public int hashCode() {
        // This matches equals, and a null MAC hashes to 0. Changing macAdress while the object
        // sits in a hash set or map makes it unreachable there.
        return macAdress == null ? 0 : macAdress.hashCode();
    }
}
