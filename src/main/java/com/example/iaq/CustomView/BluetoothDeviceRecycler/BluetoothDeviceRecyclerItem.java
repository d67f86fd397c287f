package com.example.iaq.CustomView.BluetoothDeviceRecycler;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the device list. A device name such as "BS_100_SIAQDEMO000002" holds the model part
 * up to its second '_' ("BS_100") and the serial after it.
 */
public class BluetoothDeviceRecyclerItem {
    private final BluetoothDevice device;

    public BluetoothDeviceRecyclerItem(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDevice_name() {
        String name = device.getName();
        int end = name.indexOf('_', name.indexOf('_') + 1);
        return end < 0 ? name : name.substring(0, end);
    }

    public String getDevice_sn() {
        String name = device.getName();
        int end = name.indexOf('_', name.indexOf('_') + 1);
        return end < 0 ? "" : name.substring(end + 1);
    }
}
