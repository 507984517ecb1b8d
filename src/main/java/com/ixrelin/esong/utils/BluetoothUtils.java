/*
 * Static helpers for Bluetooth work. One asks the system to turn Bluetooth on, two map SDK
 * DeviceInfo objects to the app's BluetoothDeviceInfo entity, and one parses hex text into raw
 * bytes. The list mapper passes each element to the single-object mapper, so both share its null
 * handling.
 */
package com.ixrelin.esong.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixrelin.esong.entity.BluetoothDeviceInfo;
import com.ixrelin.sdk.printer.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {
    public static void openBluetooth(Context context) {
        // ACTION_REQUEST_ENABLE shows the system prompt; this method neither waits for nor reports
        // the user's answer.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivity(intent);
    }

    public static List<BluetoothDeviceInfo> toBluetoothDeviceInfos(List<DeviceInfo> devices) {
        // Null or empty input gives null, not an empty list, and a null element inside a non-empty
        // list becomes a null entry through toBluetoothDeviceInfo.
        if (devices == null || devices.isEmpty()) {
            return null;
        }
        List<BluetoothDeviceInfo> result = new ArrayList<>();
        for (DeviceInfo d : devices) {
            result.add(toBluetoothDeviceInfo(d));
        }
        return result;
    }

    public static BluetoothDeviceInfo toBluetoothDeviceInfo(DeviceInfo device) {
        if (device == null) {
            return null;
        }
        return new BluetoothDeviceInfo(device.getName(), device.getState(), device.getMacAdress());
    }

    /**
     * Turns a hex string into bytes, two characters per byte: "0aFF" gives {0x0A, (byte) 0xFF}.
     * Returns null for null, empty or one-character input. An odd last character is dropped.
     */
    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex) || hex.length() < 2) {
            return null;
        }

        int len = hex.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }


}
