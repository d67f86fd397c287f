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
        int end = modelEnd();
        return end < 0 ? device.getName() : device.getName().substring(0, end);
    }

    public String getDevice_sn() {
        int end = modelEnd();
        return end < 0 ? "" : device.getName().substring(end + 1);
    }

    /** Index of the second '_' of the name, -1 where it has none. */
    private int modelEnd() {
        String name = device.getName();
        return name.indexOf('_', name.indexOf('_') + 1);
    }
}
