/*
 * Receives each LE scan result, and the end of a timed scan, from BLEManager.
 */
package com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble;

import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.BLEDevice;

/**
 * BLE 扫描回调
 */
public interface OnDeviceSearchListener {
    void onDeviceFound(BLEDevice bleDevice);

    /** 到达扫描时长，扫描已停止 */
    void onDiscoveryOutTime();
}
