/*
 * Wraps a list of BluetoothDeviceInfo items in one object, with a getter and a setter.
 */
package com.ixrelin.esong.entity;

import java.util.List;

public class BluetoothDeviceInfoJs {
    private List<BluetoothDeviceInfo> list;

    public List<BluetoothDeviceInfo> getList() {
        return list;
    }

    public void setList(List<BluetoothDeviceInfo> list) {
        this.list = list;
    }

}
