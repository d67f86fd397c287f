/*
 * Holds one Wi-Fi row's name text, security icon and connected mark, and reports a tap on the row
 * to the listener with the row's current adapter position.
 */
package com.example.iaq.CustomView.WiFiDeviceRecycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.iaq.R;

public class WiFiDeviceRecyclerViewHolder extends RecyclerView.ViewHolder {
    ImageView iv_connected, iv_wifiType;
    TextView tv_deviceName;

    public WiFiDeviceRecyclerViewHolder(View itemView, WiFiDeviceRecyclerAdapter.OnItemClickListener listener) {
        super(itemView);
        tv_deviceName = itemView.findViewById(R.id.component_wifi_device_tv_name);
        iv_wifiType = itemView.findViewById(R.id.component_wifi_device_iv_wifi_type);
        iv_connected = itemView.findViewById(R.id.component_wifi_device_iv_connected);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it stays correct after rows move;
                // NO_POSITION means the row is leaving or the data is changing, so the tap is
                // ignored.
                int position = getAdapterPosition();
                if(position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }
}
