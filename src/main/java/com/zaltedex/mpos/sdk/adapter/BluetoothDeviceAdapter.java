/*
 * Shows Bluetooth devices as rows with their name and hardware address and reports a tapped device
 * to the supplied Handler. Rows reuse a holder stored in the view tag, and each bind attaches a
 * fresh click listener carrying that row's device, which travels in the message's obj field.
 */
package com.zaltedex.mpos.sdk.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;

import java.util.List;

/**
 * 蓝牙列表适配器
 */
public final class BluetoothDeviceAdapter extends BaseAdapter {

    /** context对象 */
    private Context context = null;
    /** 设备列表 */
    private List<BluetoothDevice> devices = null;

    private Handler handler = null;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> devices, Handler handler) {
        this.context = context;
        this.devices = devices;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devices != null ? devices.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        BluetoothDevice device = devices.get(position);

        if (convertView == null) {
            holder = new DeviceViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.sdk_item_bluetooth, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            holder.macView = (TextView) convertView.findViewById(R.id.txtMac);

            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        holder.nameView.setText(device.getName());
        holder.macView.setText(device.getAddress());
        // The listener is replaced on every bind because a recycled row may now show a different
        // device.
        convertView.setOnClickListener(new DeviceClickListener(device));
        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored because the underlying DataSetObservable throws
        // IllegalArgumentException when asked to unregister null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Caches the two text views so findViewById runs once per inflated row.
     */
    static final class DeviceViewHolder {
        TextView nameView;
        TextView macView;
    }

    /**
     * 选中设备
     */
    final class DeviceClickListener implements android.view.View.OnClickListener {

        private BluetoothDevice device;

        public DeviceClickListener(BluetoothDevice sn) {
            this.device = sn;
        }

        @Override
        public void onClick(View v) {
            // what stays at its default of 0, so the receiver tells these messages apart by the
            // BluetoothDevice in obj.
            Message message = new Message();
            message.obj = device;
            handler.sendMessage(message);
        }
    }
}
