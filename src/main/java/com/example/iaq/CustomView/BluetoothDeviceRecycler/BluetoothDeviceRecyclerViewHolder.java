/*
 * Holds one Bluetooth device row's name text and icon, and turns a tap on the row into a callback
 * with the row's current adapter position.
 */
package com.example.iaq.CustomView.BluetoothDeviceRecycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.iaq.R;

public class BluetoothDeviceRecyclerViewHolder extends RecyclerView.ViewHolder {
    ImageView iv_deviceImg;
    TextView tv_deviceName;

    public BluetoothDeviceRecyclerViewHolder(View view, BluetoothDeviceRecyclerAdapter.OnItemClickListener onItemClickListener) {
        super(view);
        this.tv_deviceName = view.findViewById(R.id.component_bluetooth_device_tv_name);
        this.iv_deviceImg = view.findViewById(R.id.component_bluetooth_device_iv_img);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind time, so it stays
                // correct after items move; NO_POSITION means the row is being removed or the data
                // is changing, and the click is dropped.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(view, adapterPosition);
                }
            }
        });
    }
}
