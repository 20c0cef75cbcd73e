/*
 * Drives one BLE link at a time. An LE scan reports devices through OnDeviceSearchListener, and
 * connectBleDevice walks the GATT callback chain (connect, discover services, enable notification,
 * request MTU) until connected marks the link usable. sendMessage splits outgoing bytes into
 * MTU-sized writes, and recvDatas rebuilds incoming notifications into CRC-checked frames for
 * IBluetoothComm. The caller's thread and the GATT callback threads share the state, write queue
 * and receive buffer, so the methods touching them are synchronized; scan and connect timeouts run
 * on a main-thread Handler. Every callback whose BluetoothGatt is no longer mGatt is ignored, so
 * late events from a closed connection never affect the current one.
 */
package com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.BLEDevice;
import com.zenledex.hystagelight.CommunicationLevel.IBluetoothComm;
import com.zenledex.hystagelight.ProtocolLevel.CRC16;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * BLE 通讯管理（单例）：扫描、连接、分包发送、收包拼帧。
 * 连接时：连上 → 发现服务 → 打开读特征的通知 → 设置MTU，之后才置状态2并回调 returnCommState(2)；
 * 任何一步失败回调 returnCommState(4)。状态用 BluetoothProfile 的 0/1/2/3，失败为4。
 */
public class BLEManager {
    private static final String TAG = "Comm";
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the peripheral start sending notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Only a request: the peer may grant less, and the value reported in onMtuChanged is what
     * replaces mtu.
     */
    private static final int REQUEST_MTU = 247;
    /** 两次收到数据超过此间隔(毫秒)丢弃未拼完的帧，与经典蓝牙一致 */
    private static final int RECV_MAXINV = 100;

    /**
     * Created by getInstance; the IBluetoothComm passed on the first call is the one kept, and
     * arguments on later calls are ignored.
     */
    private static BLEManager bleManager;
    private IBluetoothComm iBluetoothComm;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Main-looper handler, so the scan and connect timeouts run on the UI thread rather than on
     * the GATT callback thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OnDeviceSearchListener onDeviceSearchListener;
    private boolean isDiscovery;

    private OnBleConnectListener onBleConnectListener;
    private BluetoothGatt mGatt;
    private BluetoothDevice mDevice;
    private BluetoothGattCharacteristic writeCharacteristic;
    private String serviceUUID, readUUID, writeUUID;
    /**
     * 0..3 are the BluetoothProfile connection states and 4 means the connection failed;
     * sendMessage writes only while this is STATE_CONNECTED.
     */
    private int mState = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * Default ATT MTU until onMtuChanged reports a value; closeGatt does not reset it, so a later
     * connection starts from the last negotiated size.
     */
    private int mtu = 23;

    /**
     * Chunks waiting to be written; the head stays queued while its write is in flight and is
     * removed in onCharacteristicWrite.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();
    /**
     * True while a chunk is in flight, so sendMessage starts writeNext only when the chain is
     * idle.
     */
    private boolean writing;
    /**
     * Fragments gathered for the frame being built; null when no partial frame is pending.
     */
    private byte[] totalRecvDatas;
    private long preRecvDateTime;

    public static BLEManager getInstance(IBluetoothComm iBluetoothComm) {
        if (bleManager == null) {
            synchronized (BLEManager.class) {
                if (bleManager == null) {
                    bleManager = new BLEManager(iBluetoothComm);
                }
            }
        }
        return bleManager;
    }

    public BLEManager(IBluetoothComm iBluetoothComm) {
        this.iBluetoothComm = iBluetoothComm;
    }

    /** 取得蓝牙适配器，没有时返回false */
    public boolean initBle(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager and a missing adapter both end as null, which isEnable and
        // the scan methods check.
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        return bluetoothAdapter != null;
    }

    public boolean isEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /** isFast 为真时直接打开，否则请用户确认 */
    public void openBluetooth(Context context, boolean isFast) {
        if (isFast) {
            bluetoothAdapter.enable();
        } else {
            context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    public int getState() {
        return mState;
    }

    /*********************************************扫描************************************************************/
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every advertisement is passed on, so the same device can be reported many times
            // during one scan.
            if (onDeviceSearchListener != null) {
                onDeviceSearchListener.onDeviceFound(new BLEDevice(result.getDevice(), result.getRssi()));
            }
        }
    };

    private Runnable discoveryOutTime = new Runnable() {
        @Override
        public void run() {
            stopDiscoveryDevice();
            if (onDeviceSearchListener != null) {
                onDeviceSearchListener.onDiscoveryOutTime();
            }
        }
    };

    /**
     * Starts an unfiltered LE scan and schedules discoveryOutTime after scanTime ms. That runnable
     * stops the scan and then calls onDiscoveryOutTime. When no scanner is available (no adapter,
     * or Bluetooth off), it returns without calling the listener.
     */
    public void startDiscoveryDevice(OnDeviceSearchListener listener, long scanTime) {
        BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        onDeviceSearchListener = listener;
        isDiscovery = true;
        scanner.startScan(scanCallback);
        mHandler.postDelayed(discoveryOutTime, scanTime);
    }

    public void stopDiscoveryDevice() {
        // The pending timeout is cancelled first, so a manual stop does not also fire
        // onDiscoveryOutTime later.
        mHandler.removeCallbacks(discoveryOutTime);
        BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        // stopScan runs only if a scan was started; a second call just clears the flag again.
        if (isDiscovery && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        isDiscovery = false;
    }

    public boolean isDiscovery() {
        return isDiscovery;
    }

    /*********************************************连接************************************************************/
    private Runnable connectOutTime = new Runnable() {
        @Override
        public void run() {
            // connectFailure ignores this if the connection that posted it is no longer mGatt;
            // closeGatt also removes the runnable.
            connectFailure(mGatt, "connect timeout", 0);
        }
    };

    /**
     * Replaces any current connection: closeGatt runs first, so callbacks from the old
     * BluetoothGatt no longer match mGatt. State 1 is reported before connectGatt, which connects
     * directly (autoConnect false) over the LE transport. The timeout is cancelled only by
     * connected or by closeGatt.
     */
    public synchronized void connectBleDevice(Context context, BluetoothDevice device, long outTime, String serviceUUID,
                                              String readUUID, String writeUUID, OnBleConnectListener listener) {
        closeGatt();
        this.onBleConnectListener = listener;
        this.serviceUUID = serviceUUID;
        this.readUUID = readUUID;
        this.writeUUID = writeUUID;
        this.mDevice = device;
        mState = BluetoothGatt.STATE_CONNECTING;
        iBluetoothComm.returnCommState(BluetoothGatt.STATE_CONNECTING);
        mGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        listener.onConnecting(mGatt, device);
        mHandler.postDelayed(connectOutTime, outTime);
    }

    /**
     * Reached from the timeout, a disconnect, a failed service discovery or a failed descriptor
     * write; the mGatt check lets it act once per connection, because closeGatt clears mGatt.
     */
    private synchronized void connectFailure(BluetoothGatt gatt, String errMsg, int status) {
        if (gatt == null || gatt != mGatt) {
            return;
        }
        closeGatt();
        // Must come after closeGatt, which sets mState to 0, so that failure state 4 is what stays
        // visible.
        mState = 4;
        onBleConnectListener.onConnectFailure(gatt, mDevice, errMsg, status);
        iBluetoothComm.returnCommState(4);
    }

    private void closeGatt() {
        mHandler.removeCallbacks(connectOutTime);
        // 先清空 mGatt，断开时的状态回调就不会再当作本次连接处理
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // Pending writes and a half-built frame belong to the old link and are dropped with it.
        writeQueue.clear();
        writing = false;
        totalRecvDatas = null;
        mState = BluetoothGatt.STATE_DISCONNECTED;
    }

    public synchronized void disConnectDevice() {
        // The gatt is kept in a local so the listener still receives it after closeGatt clears
        // mGatt; no failure is reported and mState ends at 0.
        BluetoothGatt gatt = mGatt;
        if (gatt == null) {
            return;
        }
        mState = BluetoothGatt.STATE_DISCONNECTING;
        onBleConnectListener.onDisConnecting(gatt, mDevice);
        closeGatt();
        onBleConnectListener.onDisConnectSuccess(gatt, mDevice, 0);
    }

    /** 服务与读写特征都找到、读特征的通知已打开、MTU已协商后才算连上 */
    private synchronized void connected(BluetoothGatt gatt) {
        // Both onMtuChanged and a failed requestMtu end here; the check drops a late call for a
        // link that was closed in the meantime.
        if (gatt != mGatt) {
            return;
        }
        mHandler.removeCallbacks(connectOutTime);
        mState = BluetoothGatt.STATE_CONNECTED;
        iBluetoothComm.returnCommState(BluetoothGatt.STATE_CONNECTED);
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mGatt) {
                return;
            }
            // Link up only starts service discovery; the link becomes usable later, in connected.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                onBleConnectListener.onConnectSuccess(gatt, mDevice, status);
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                connectFailure(gatt, "disconnected", status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mGatt) {
                return;
            }
            // UUID.fromString throws IllegalArgumentException on a malformed string, so the three
            // UUIDs given to connectBleDevice must be well formed.
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
            BluetoothGattCharacteristic readCharacteristic = service == null ? null : service.getCharacteristic(UUID.fromString(readUUID));
            writeCharacteristic = service == null ? null : service.getCharacteristic(UUID.fromString(writeUUID));
            // Fails if discovery failed, if either characteristic is missing, or if local
            // notification could not be turned on. writeCharacteristic may already be set here,
            // but sendMessage still refuses because the state is not connected.
            if (status != BluetoothGatt.GATT_SUCCESS || readCharacteristic == null || writeCharacteristic == null
                    || !gatt.setCharacteristicNotification(readCharacteristic, true)) {
                onBleConnectListener.onServiceDiscoveryFailed(gatt, mDevice, "service not found");
                connectFailure(gatt, "service not found", status);
                return;
            }
            onBleConnectListener.onServiceDiscoverySucceed(gatt, mDevice, status);
            BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
            // Without the configuration descriptor, its write is skipped and the MTU is requested
            // at once.
            if (descriptor == null) {
                requestMtu(gatt);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The only descriptor written in this class is the notification one, so success moves
            // on to the MTU request.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                requestMtu(gatt);
            } else {
                connectFailure(gatt, "notification not enabled", status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // On failure mtu keeps its previous value and the connection still completes, so
            // writes use the smaller chunk size.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BLEManager.this.mtu = mtu;
                onBleConnectListener.onMTUSetSuccess(serviceUUID, mtu);
            } else {
                onBleConnectListener.onMTUSetFailure("mtu status " + status);
            }
            connected(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Holds the same lock as sendMessage and writeNext, so the head polled here is the
            // chunk whose write just finished.
            synchronized (BLEManager.this) {
                byte[] value = writeQueue.poll();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onBleConnectListener.onWriteSuccess(gatt, mDevice, value);
                    writeNext();
                } else {
                    // After a failed write the rest of the queue is dropped, so a partly sent
                    // message is never continued.
                    writeQueue.clear();
                    writing = false;
                    onBleConnectListener.onWriteFailure(gatt, mDevice, value, "write status " + status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Older Android versions call this form and newer ones the form that passes value;
            // both feed recvDatas.
            recvDatas(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            recvDatas(gatt, characteristic, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            onBleConnectListener.onReadRssi(gatt, rssi, status);
        }
    };

    private void requestMtu(BluetoothGatt gatt) {
        // If the request cannot even be started, the link is still declared connected with the
        // current mtu.
        if (!gatt.requestMtu(REQUEST_MTU)) {
            onBleConnectListener.onMTUSetFailure("requestMtu failed");
            connected(gatt);
        }
    }

    /*********************************************收发************************************************************/
    /** 按 MTU-3 分包，逐包写出（上一包写完的回调里写下一包） */
    public synchronized void sendMessage(byte[] datas) {
        // Returns silently when not connected or when datas is null; nothing is kept for later.
        if (mState != BluetoothGatt.STATE_CONNECTED || datas == null) {
            return;
        }
        // The ATT write header takes 3 bytes of the MTU. With mtu 23, 45 bytes go out as chunks of
        // 20, 20 and 5; with 247 granted, one chunk holds 244 bytes. An empty array queues
        // nothing.
        int size = mtu - 3;
        for (int i = 0; i < datas.length; i += size) {
            writeQueue.add(Arrays.copyOfRange(datas, i, Math.min(datas.length, i + size)));
        }
        // A call made while chunks are in flight only appends; the write callback chain picks up
        // the new chunks.
        if (!writing) {
            writeNext();
        }
    }

    private synchronized void writeNext() {
        byte[] value = writeQueue.peek();
        // writing mirrors whether the queue is non-empty; the chunk itself is removed only by
        // onCharacteristicWrite.
        writing = value != null;
        if (value == null || mGatt == null) {
            return;
        }
        writeCharacteristic.setValue(value);
        // false means the stack did not accept the write (for example, another GATT operation is
        // pending), so no callback will follow and the queue is cleared here.
        if (!mGatt.writeCharacteristic(writeCharacteristic)) {
            writeQueue.clear();
            writing = false;
            onBleConnectListener.onWriteFailure(mGatt, mDevice, value, "writeCharacteristic failed");
        }
    }

    /** 与经典蓝牙相同：合并分包直到CRC通过，去掉CRC后回调；间隔超过100毫秒重新开始 */
    private synchronized void recvDatas(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt != mGatt || value == null) {
            return;
        }
        // Every raw notification goes to the listener before framing, whether or not it completes
        // a frame.
        onBleConnectListener.onReceiveMessage(gatt, mDevice, characteristic, value);
        long now = System.currentTimeMillis();
        // A gap over RECV_MAXINV starts a new frame: fragments arriving at 0 ms and 60 ms are
        // merged, but one arriving 150 ms after the last starts over, and the earlier partial
        // bytes are lost.
        if (totalRecvDatas == null || now - preRecvDateTime > RECV_MAXINV) {
            totalRecvDatas = value;
        } else {
            totalRecvDatas = System_DataType_Util.mergeBytes(totalRecvDatas, value);
        }
        preRecvDateTime = now;
        // The CRC check is also the end-of-frame test: bytes keep being appended until the last
        // two match the CRC of the rest and the buffer has at least 10 bytes.
        if (CRC16.checkCRC(totalRecvDatas)) {
            // length - 2 leaves the two CRC bytes out of the frame handed on.
            byte[] frame = System_DataType_Util.getPartBytes(totalRecvDatas, totalRecvDatas.length - 2);
            totalRecvDatas = null;
            iBluetoothComm.receiveBytes(frame);
        } else {
            Log.i(TAG, "BLE 收到分包: " + System_DataType_Util.bytesToHexString(value));
        }
    }
}
