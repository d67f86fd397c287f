/*
 * Shows a list of Bluetooth devices, one row per BluetoothDeviceRecyclerItem, with the device name
 * and serial number and an icon picked by the device name. The adapter keeps the caller's list
 * itself, not a copy. Each view holder it creates gets the current click listener, and the holder
 * reports the clicked row position back through it.
 */
package com.example.iaq.CustomView.BluetoothDeviceRecycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.iaq.R;
import com.example.iaq.Utils.Utils;

import java.util.List;

public class BluetoothDeviceRecyclerAdapter extends RecyclerView.Adapter<BluetoothDeviceRecyclerViewHolder> {
    private final List<BluetoothDeviceRecyclerItem> itemList;
    /**
     * Read only in onCreateViewHolder, so it must be set before the rows are first created;
     * holders built earlier keep the listener they were given.
     */
    private BluetoothDeviceRecyclerAdapter.OnItemClickListener mItemClickListener;

    public BluetoothDeviceRecyclerAdapter(List<BluetoothDeviceRecyclerItem> list) {
        this.itemList = list;
    }

    public BluetoothDeviceRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the view
        // itself.
        return new BluetoothDeviceRecyclerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_bluetooth_device_item, viewGroup, false), mItemClickListener);
    }

    public void onBindViewHolder(BluetoothDeviceRecyclerViewHolder bluetoothDeviceRecyclerViewHolder, int position) {
        BluetoothDeviceRecyclerItem bluetoothDeviceRecyclerItem = itemList.get(position);
        // Name and serial number share one text view on two lines, for example "BS_M\n" followed
        // by the serial.
        bluetoothDeviceRecyclerViewHolder.tv_deviceName.setText(bluetoothDeviceRecyclerItem.getDevice_name() + "\n" + bluetoothDeviceRecyclerItem.getDevice_sn());
        bluetoothDeviceRecyclerViewHolder.iv_deviceImg.setImageBitmap(getDeviceImage(bluetoothDeviceRecyclerViewHolder.itemView.getContext(), bluetoothDeviceRecyclerItem.getDevice_name()));
    }

    public int getItemCount() {
        return this.itemList.size();
    }

    private Bitmap getDeviceImage(Context context, String deviceName) {
        // "BS_M", "BS_100" and "BS_200" each select a drawable; any other name, including a
        // different case such as "bs_m", passes -1 to drawableToBitmap.
        Bitmap bitmap = Utils.drawableToBitmap(context, deviceName.equals("BS_M") ? R.drawable.ico_m : deviceName.equals("BS_100") ? R.drawable.ico_100 : deviceName.equals("BS_200") ? R.drawable.device_img_bio_100 : -1);
        // A null bitmap skips resizing and is returned as null, so the row's image is set to null.
        return bitmap != null ? Utils.resizeBitmap(bitmap) : bitmap;
    }

    /**
     * Returns the list held by the adapter, so changes made through it appear on screen only after
     * a notify call on the adapter.
     */
    public List<BluetoothDeviceRecyclerItem> getItemList() {
        return this.itemList;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(BluetoothDeviceRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }
}
