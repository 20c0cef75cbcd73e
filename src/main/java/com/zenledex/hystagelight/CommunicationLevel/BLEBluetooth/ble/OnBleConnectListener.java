/*
 * Callbacks BLEManager makes for each connection step, each chunk write and each raw notification;
 * the gatt passed is the connection the event belongs to.
 */
package com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * BLE 连接、收发回调（在蓝牙回调线程上调用）
 */
public interface OnBleConnectListener {
    void onConnecting(BluetoothGatt gatt, BluetoothDevice device);

    void onConnectFailure(BluetoothGatt gatt, BluetoothDevice device, String errMsg, int status);

    /**
     * Fires when the link comes up, before services are found, so sending is not yet possible.
     */
    void onConnectSuccess(BluetoothGatt gatt, BluetoothDevice device, int status);

    void onDisConnecting(BluetoothGatt gatt, BluetoothDevice device);

    void onDisConnectSuccess(BluetoothGatt gatt, BluetoothDevice device, int status);

    void onMTUSetFailure(String errMsg);

    void onMTUSetSuccess(String workServiceUUID, int mtu);

    void onServiceDiscoverySucceed(BluetoothGatt gatt, BluetoothDevice device, int status);

    void onServiceDiscoveryFailed(BluetoothGatt gatt, BluetoothDevice device, String errMsg);

    /**
     * Receives each raw notification before fragments are joined into a frame.
     */
    void onReceiveMessage(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] msg);

    void onReceiveError(String errMsg);

    void onWriteSuccess(BluetoothGatt gatt, BluetoothDevice device, byte[] value);

    /**
     * value is the chunk that failed; the chunks still queued behind it are dropped.
     */
    void onWriteFailure(BluetoothGatt gatt, BluetoothDevice device, byte[] value, String errMsg);

    void onReadRssi(BluetoothGatt gatt, int rssi, int status);
}
