package com.zenledex.hystagelight.CommunicationLevel;

/**
 * 蓝牙链路（经典蓝牙 / BLE）回调给通讯管理者的接口
 */
public interface IBluetoothComm {
    /** 收到一整帧，已去掉末尾两字节CRC */
    void receiveBytes(byte[] receivebyte);

    /** 链路状态：1 连接中，2 已连接，4 连接失败 */
    void returnCommState(int state);
}
