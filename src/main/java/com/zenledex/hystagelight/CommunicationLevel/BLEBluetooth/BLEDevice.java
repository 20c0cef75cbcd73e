/*
 * Pairs a scanned BluetoothDevice with the RSSI of the scan result it came from; BLEManager
 * creates one per scan result, and both values are fixed at construction.
 */
package com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的BLE设备及其信号强度
 */
public class BLEDevice {
    private BluetoothDevice bluetoothDevice;
    private int RSSI;

    public BLEDevice(BluetoothDevice bluetoothDevice, int RSSI) {
        this.bluetoothDevice = bluetoothDevice;
        this.RSSI = RSSI;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRSSI() {
        return RSSI;
    }
}
