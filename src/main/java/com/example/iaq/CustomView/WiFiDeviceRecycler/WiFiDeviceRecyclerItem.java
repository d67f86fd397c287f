/*
 * Pairs one Wi-Fi scan result with whether the device is connected to that network, as the data
 * for one row of the Wi-Fi list.
 */
package com.example.iaq.CustomView.WiFiDeviceRecycler;

import android.net.wifi.ScanResult;

public class WiFiDeviceRecyclerItem {
    /**
     * Read by the adapter on each bind; changing it takes effect only when the row is bound again.
     */
    boolean isConnected;
    ScanResult wifiInfo;

    public WiFiDeviceRecyclerItem(ScanResult wifiInfo, boolean conn) {
        this.wifiInfo = wifiInfo;
        this.isConnected = conn;
    }

    public ScanResult getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(ScanResult wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

}
