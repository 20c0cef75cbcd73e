/*
 * Backs a ListView of BLE scan results. addDevice drops any device whose Bluetooth address is
 * already listed, so repeated scan reports of one device give a single row. Every change calls
 * notifyDataSetChanged so the list redraws. Each row is a recycled TextView that shows the name if
 * there is one, the address, and the RSSI.
 */
package com.zenledex.hystagelight.UILevel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.BLEDevice;
import com.zenledex.hystagelight.R;

import java.util.ArrayList;
import java.util.List;

/**
 * BLE 扫描结果列表：每个地址只加一次，一行显示名称、地址和信号强度
 */
public class LVDevicesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<BLEDevice> deviceList = new ArrayList<BLEDevice>();

    public LVDevicesAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addDevice(BLEDevice bleDevice) {
        String address = bleDevice.getBluetoothDevice().getAddress();
        // This is a linear search per add. Because of the early return, a later report with a new
        // RSSI never updates a row that is already listed.
        for (BLEDevice device : deviceList) {
            if (device.getBluetoothDevice().getAddress().equals(address)) {
                return;
            }
        }
        deviceList.add(bleDevice);
        notifyDataSetChanged();
    }

    public void clear() {
        deviceList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across clear().
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the root of widget_lv_device_item is a TextView; any other root type
        // fails here, whether the view is recycled or freshly inflated.
        TextView textView = (TextView) (convertView != null ? convertView
                : mInflater.inflate(R.layout.widget_lv_device_item, parent, false));
        BLEDevice bleDevice = deviceList.get(position);
        String name = bleDevice.getBluetoothDevice().getName();
        // A null name drops the whole first line together with its newline, so a nameless device
        // shows only "address  RSSI dBm", while a named one shows "name\naddress  -60 dBm".
        textView.setText((name == null ? "" : name + "\n") + bleDevice.getBluetoothDevice().getAddress()
                + "  " + bleDevice.getRSSI() + " dBm");
        return textView;
    }
}
