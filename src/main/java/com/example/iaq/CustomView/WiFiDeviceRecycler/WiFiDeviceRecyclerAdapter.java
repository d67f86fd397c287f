/*
 * Shows Wi-Fi scan results, one row per WiFiDeviceRecyclerItem, with the network's SSID, a mark
 * when it is the connected network, and an icon for secured or open networks. The adapter keeps
 * the caller's list itself. Each view holder it creates gets the current click listener, which
 * receives the tapped row's position.
 */
package com.example.iaq.CustomView.WiFiDeviceRecycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.iaq.R;
import com.example.iaq.Utils.Utils;

import java.util.List;

public class WiFiDeviceRecyclerAdapter extends RecyclerView.Adapter<WiFiDeviceRecyclerViewHolder> {
    private final List<WiFiDeviceRecyclerItem> itemList;
    /**
     * Passed to each holder when it is created, so it must be set before the list first lays out
     * its rows.
     */
    private WiFiDeviceRecyclerAdapter.OnItemClickListener mItemClickListener;

    public WiFiDeviceRecyclerAdapter(List<WiFiDeviceRecyclerItem> list) {
        this.itemList = list;
    }

    public WiFiDeviceRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view itself.
        return new WiFiDeviceRecyclerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_wifi_device_item, viewGroup, false), mItemClickListener);
    }

    public void onBindViewHolder(WiFiDeviceRecyclerViewHolder wiFiDeviceRecyclerViewHolder, int position) {
        WiFiDeviceRecyclerItem wiFiDeviceRecyclerItem = itemList.get(position);
        // Shows the raw SSID from the ScanResult, so a hidden network with an empty SSID gets a
        // blank name.
        wiFiDeviceRecyclerViewHolder.tv_deviceName.setText(wiFiDeviceRecyclerItem.getWifiInfo().SSID);
        if (wiFiDeviceRecyclerItem.isConnected()) {
            // Recycled rows keep the visibility of the item they showed before, so both branches
            // set it explicitly.
            wiFiDeviceRecyclerViewHolder.iv_connected.setVisibility(View.VISIBLE);
        } else {
            wiFiDeviceRecyclerViewHolder.iv_connected.setVisibility(View.GONE);
        }
        // Any capabilities string containing "WPA", such as "[WPA2-PSK-CCMP][ESS]", gets the lock
        // icon; every other network gets the plain Wi-Fi icon.
        if (wiFiDeviceRecyclerItem.getWifiInfo().capabilities.contains("WPA")) {
            wiFiDeviceRecyclerViewHolder.iv_wifiType.setImageResource(R.drawable.ic_baseline_wifi_password_24);
        } else {
            wiFiDeviceRecyclerViewHolder.iv_wifiType.setImageResource(R.drawable.ic_baseline_wifi_24);
        }
    }

    public int getItemCount() {
        return this.itemList.size();
    }

    private Bitmap getDeviceImage(Context context, String deviceName) {
        Bitmap bitmap = Utils.drawableToBitmap(context, deviceName.equals("BS_M") ? R.drawable.ico_m : deviceName.equals("BS_100") ? R.drawable.ico_100 : deviceName.equals("BS_200") ? R.drawable.device_img_bio_100 : -1);
        return bitmap != null ? Utils.resizeBitmap(bitmap) : bitmap;
    }

    /**
     * Returns the adapter's own list; changes made through it need a notify call on the adapter
     * before they show.
     */
    public List<WiFiDeviceRecyclerItem> getItemList() {
        return this.itemList;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(WiFiDeviceRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }
}
