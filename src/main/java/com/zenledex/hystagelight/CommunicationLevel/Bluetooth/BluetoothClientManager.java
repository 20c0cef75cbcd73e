/*
 * Manages one RFCOMM link to a Bluetooth device behind a lazily built singleton and reports link
 * state and received frames to an IBluetoothComm callback. connect starts a ConnectThread that
 * opens the socket off the caller's thread and, on success, calls connected, which starts a
 * CommThread that reads the socket in a loop. Each chunk read goes to crcControlRevc, which joins
 * chunks that arrive within RECV_MAXINV ms of each other and hands a frame, minus its two CRC
 * bytes, to the callback once CRC16 accepts the joined buffer. mState, mConnectThread and
 * commThread are shared by these threads and are changed under the manager's monitor;
 * destroyBluntoothComm cancels both threads and clears the singleton.
 */
package com.zenledex.hystagelight.CommunicationLevel.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.zenledex.hystagelight.CommunicationLevel.IBluetoothComm;
import com.zenledex.hystagelight.ProtocolLevel.CRC16;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Description: 与蓝牙设备交互
 */
public class BluetoothClientManager {
    private String TAG = "Comm";
    public static final int STATE_NONE = 0;//初始状态
    public static final int STATE_CONNECTING = 1;//链接中
    public static final int STATE_CONNECTED = 2;//已连接
    public static final int STATE_CONNECTFAILURE = 4;//连接失败

    /**
     * Holds one of the STATE_ constants. It is written only through the synchronized setState, and
     * getState and getConnectState read it without locking.
     */
    private int mState;//状态

    private BluetoothDevice bluetoothDevice;

    /**
     * Taken once when the manager is built. It is null on a device without Bluetooth, so
     * getBluetoothConnectState, openBluetooth and closeBluetooth check it before use.
     */
    private BluetoothAdapter bluetoothApt = BluetoothAdapter.getDefaultAdapter();
    private ConnectThread mConnectThread;
    /**
     * Receives every state change and each delivered frame. Calls come from the caller's thread in
     * connect, from the connect and reader threads, and from the timer thread that runs RecvTask.
     */
    public IBluetoothComm iBluetoothComm;
    private final String UUIDStr = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Bytes gathered toward one frame; null means no partial frame is pending.
     */
    private byte[] totalRecvDatas;//总接受数据
    private final int READBUFFER_LENGTH = 2048;
    private CommThread commThread;

    /**
     * Allocated once with READBUFFER_LENGTH bytes, so one read returns at most 2048 bytes, and a
     * longer frame arrives over several reads that crcControlRevc joins.
     */
    private byte[] readBuffer;

    private static BluetoothClientManager bluetoothClientManager;

    /**
     * Time in ms of the previous chunk. crcControlRevc compares each new chunk's arrival time with
     * it to decide whether to start a new frame.
     */
    private long preRecvDateTime = 0;//上次接收时间
    /**
     * Used only by RecvTask, which delivers after this many ms of INTERVAL ticks; crcControlRevc
     * uses the RECV_MAXINV gap instead.
     */
    private final int REVCINTERVAL_MAXTIME = 50;//两次接收字节组最大间隔时间（毫秒）
    private final int INTERVAL = 2;//两次接收字节组最大间隔时间求差时间间隔
    private static final int RECV_MAXINV = 100;//两次接受数据判定时间间隔

    private RecvTask recvTask;

    public int getState() {
        return mState;
    }

    /**
     * Description:获取单例
     */
    public static BluetoothClientManager getInstance(IBluetoothComm iBluetoothComm) {
        // The callback is used only when the instance is first built. Later calls return the
        // existing manager and ignore their argument until destroyBluntoothComm clears the
        // singleton.
        if (bluetoothClientManager == null) {
            synchronized (BluetoothClientManager.class) {
                if (bluetoothClientManager == null) {
                    bluetoothClientManager = new BluetoothClientManager(iBluetoothComm);
                }
            }
        }
        return bluetoothClientManager;
    }

    /**
     * @DESC 构造方法
     */
    public BluetoothClientManager(IBluetoothComm iBluetoothComm) {
        this.iBluetoothComm = iBluetoothComm;
        mState = STATE_NONE;
        readBuffer = new byte[READBUFFER_LENGTH];
    }

    /**
     * 获取所有绑定的设备
     *
     * @return Set<BluetoothDevice>
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothApt.getBondedDevices();
    }

    /**
     * 设置当前的通讯状态
     */
    private synchronized void setState(int state) {
        mState = state;
    }

    /**
     * 获取连接通讯的状态
     *
     * @return int
     */
    public int getConnectState() {
        return mState;
    }

    /**
     * 返回链接设备（+通讯）状态
     */
    public boolean getBluetoothConnectState() {
        // Checks profile connections at the adapter level, independent of mState. It is true if
        // any of the A2DP, headset, health, GATT or GATT server profiles is connected; a disabled
        // adapter leaves a2dp at -1 and gives false.
        if (bluetoothApt == null)
            return false;
        int a2dp = -1;
        if (bluetoothApt.isEnabled()) {
            a2dp = bluetoothApt.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = bluetoothApt.getProfileConnectionState(BluetoothProfile.HEADSET);
            int health = bluetoothApt.getProfileConnectionState(BluetoothProfile.HEALTH);
            int gatt = bluetoothApt.getProfileConnectionState(BluetoothProfile.GATT);
            int gatt_server = bluetoothApt.getProfileConnectionState(BluetoothProfile.GATT_SERVER);
            if (a2dp != BluetoothAdapter.STATE_CONNECTED) {
                if (headset == BluetoothAdapter.STATE_CONNECTED)
                    a2dp = headset;
                else if (health == BluetoothAdapter.STATE_CONNECTED)
                    a2dp = health;
                else if (gatt == BluetoothAdapter.STATE_CONNECTED)
                    a2dp = gatt;
                else if (gatt_server == BluetoothAdapter.STATE_CONNECTED)
                    a2dp = gatt_server;
                else
                    a2dp = -1;
            }
        }
        return a2dp != -1;
    }

    /**
     * 保存设备
     */
    private void setDevice(BluetoothDevice device) {
        bluetoothDevice = device;
    }

    /**
     * 返回当前保存的链接设备
     */
    public BluetoothDevice getDevice() {
        return bluetoothDevice;
    }

    //打开蓝牙
    public void openBluetooth() {
        // enable only starts switching the adapter on, so isEnabled can still be false right after
        // this returns.
        if (bluetoothApt != null) {
            if (!bluetoothApt.isEnabled()) {
                bluetoothApt.enable();
            }
        }
    }

    //关闭蓝牙
    public void closeBluetooth() {
        if (bluetoothApt != null) {
            if (bluetoothApt.isEnabled()) {
                bluetoothApt.disable();
            }
        }
    }

    public boolean isEnabled() {
        return bluetoothApt.isEnabled();
    }

    /**
     * 连接设备
     *
     * @param device 连接的设备
     */
    public synchronized void connect(BluetoothDevice device) {
        // Closing the previous attempt's socket makes its blocked connect throw. Because
        // mConnectThread is replaced before that thread can enter its synchronized check, it
        // returns without reporting a failure.
        if (mConnectThread != null) {
            mConnectThread.cancel();//如果之前连接过，尝试取消
            mConnectThread = null;
        }
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // connected and the failure check in ConnectThread both need this monitor, which connect
        // holds, so the thread cannot report CONNECTED or CONNECTFAILURE before CONNECTING is set
        // here.
        setDevice(device);
        setState(STATE_CONNECTING);
        iBluetoothComm.returnCommState(STATE_CONNECTING);
    }


    /**
     * 发送数据
     *
     * @param buffer {@link byte[]}
     */
    public void writeDatas(byte[] buffer) {
        // Synchronize a copy of the ConnectedThread
        CommThread thread;
        // mState and commThread are read together under the monitor, but the blocking write runs
        // outside it, so a slow socket does not hold up connect, connected or destroy. Data passed
        // while not connected is dropped without notice, and the buffer is sent without adding a
        // CRC.
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            thread = commThread;
        }
        // Perform the write unsynchronized
        if (thread != null) {
            thread.writeDatas(buffer);
        }
    }

    /**
     * @DESC 连接活动传输数据.
     */
    public synchronized void connected(BluetoothSocket mmSocket) {
        // Cancelling the older reader first clears its flag, so the IOException caused by closing
        // its socket is not reported as a failure.
        if (commThread != null) {
            commThread.cancel();//停止正在运行通讯
            commThread = null;
        }
        commThread = new CommThread(mmSocket); //开启通讯
        commThread.start();
        setState(STATE_CONNECTED);
        iBluetoothComm.returnCommState(STATE_CONNECTED);
    }

    /**
     * 校验crc
     *
     * @param recvDatas 接收数据
     */
    private void crcControlRevc(byte[] recvDatas) {
        //判定是否超时
        long nowRecvDateTime = System.currentTimeMillis();
        // Example: chunks at t=0 and t=40 ms are joined; a chunk at t=150 ms, 110 ms after the
        // previous one, discards the pending bytes and starts a new frame. The gap is measured
        // from the previous chunk, not from the start of the frame.
        if (totalRecvDatas != null) {
            if ((nowRecvDateTime - preRecvDateTime) > RECV_MAXINV) {//距上次接收超过判定间隔，则开启新的接收组
                totalRecvDatas = null;
                Log.i(TAG, "接收时间差= " + (nowRecvDateTime - preRecvDateTime));
            }
        }
        preRecvDateTime = nowRecvDateTime;
        if (totalRecvDatas == null) {
            totalRecvDatas = recvDatas;
        } else {
            totalRecvDatas = System_DataType_Util.mergeBytes(totalRecvDatas, recvDatas);//上次接收的数据与本次接收的数据合并
        }

        // The whole joined buffer is checked after every chunk, so a frame is delivered as soon as
        // its bytes pass, and the last two bytes are dropped as the CRC. Example: 7 bytes that
        // pass yield a 5-byte array for receiveBytes.
        if (CRC16.checkCRC(totalRecvDatas)) {//通过CRC
            Log.i(TAG, "收到内容通过CRC: " + System_DataType_Util.bytesToHexString(totalRecvDatas));
            //获取剔除CRC后的数据
            byte[] crcRemoveDatas = System_DataType_Util.getPartBytes(totalRecvDatas, totalRecvDatas.length - 2);
            //将接受数据回调给主活动
            iBluetoothComm.receiveBytes(crcRemoveDatas);
            //清空总数据
            totalRecvDatas = null;
        } else {
            // A buffer that fails stays in totalRecvDatas for the next chunk; only the new chunk
            // is logged.
            Log.i(TAG, "收到内容: " + System_DataType_Util.bytesToHexString(recvDatas));
        }
    }

    /**
     * 定时器控制接受
     *
     * @param recvDatas bytes
     */
    private void timerControlRevc(byte[] recvDatas) {
        //判定定时器是否空（null）或处于接受状态
        if (recvTask == null || !recvTask.getRevcState()) {
            recvTask = new RecvTask();
            totalRecvDatas = recvDatas;
            recvTask.setRevcState(true);
            new Timer().schedule(recvTask, 0, INTERVAL);//开启定时器
        } else {
            //判定总数据是否为空
            if (totalRecvDatas != null) {
                //上次接收的数据与本次接收的数据合并
                totalRecvDatas = System_DataType_Util.mergeBytes(totalRecvDatas, recvDatas);
            }
        }
    }

    /**
     * Description:通讯任务线程
     */
    private class CommThread extends Thread {
        private BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        /**
         * Cleared by cancel or after a failed read. The read error handler also checks it to tell
         * a requested close from a lost link.
         */
        private boolean flag = true;

        /**
         * 通讯链接 → 有效的蓝牙socket
         *
         * @param socket 在有效连接蓝牙设备上输入/输出的流链接设备创建蓝牙套接字。
         */
        public CommThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            //从蓝牙套接字获得流

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }


        /**
         * 发送数据
         *
         * @param buffer {@link byte[]}
         */
        public void writeDatas(byte[] buffer) {
            try {
                // Write failures are only logged; the caller sees no error and mState is not
                // changed.
                mmOutStream.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 添加CRC校验
         *
         * @param buffer {@link byte[]}
         */
        private byte[] addCrc(byte[] buffer) {
            // Appends the bytes from CRC16.addCrc16Bytes; a null buffer is returned as is.
            if (buffer != null) {
                buffer = CRC16.addCrc16Bytes(buffer);
            }
            return buffer;
        }


        public void run() {
            int readCount;
            byte[] realDatas;
            // Reads happen only while the socket reports connected. read blocks until data arrives
            // or the socket is closed.
            while (flag) {
                if (mmSocket != null && mmSocket.isConnected()) {
                    try {
                        // read fills the shared readBuffer, and only a positive count is used, so
                        // -1 at end of stream is skipped. Only the first readCount bytes are
                        // passed on.
                        if ((readCount = mmInStream.read(readBuffer)) > 0) {
                            realDatas = System_DataType_Util.getPartBytes(readBuffer, readCount);
                            //crc校验接受
                            crcControlRevc(realDatas);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed read ends the link. Unless connect, connected or destroy closed
                        // the socket, it is reported lost as a failure, as the BLE link does.
                        synchronized (BluetoothClientManager.this) {
                            if (flag && mState == STATE_CONNECTED) {
                                setState(STATE_CONNECTFAILURE);
                                iBluetoothComm.returnCommState(STATE_CONNECTFAILURE);
                            }
                            flag = false;
                        }
                    }
                }
            }

        }

        //关闭Socket
        public void cancel() {
            try {
                // flag is cleared before the close, so the read that the close interrupts sees it
                // false and reports no failure.
                flag = false;
                mmSocket.close();
                mmSocket = null;
            } catch (IOException e) {
                Log.e("bluetooth_socket", "关闭异常1" + e.toString());
            }

        }
    }

    /**
     * 连接任务线程
     * 认定动作只包含连接动作
     */
    private class ConnectThread extends Thread {
        private BluetoothDevice mmDevice;
        private BluetoothSocket mmSocket;

        //创建Socket
        public ConnectThread(BluetoothDevice device) {
            this.mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                // If creating the socket fails, mmSocket stays null, and run then reports
                // CONNECTFAILURE through its no-socket path.
                tmp = device.createRfcommSocketToServiceRecord(UUID.fromString(UUIDStr));
            } catch (IOException e) {
                Log.e("bluetooth_socket", "创建ascoket异常！");
            }
            mmSocket = tmp;
        }

        //连接
        public void run() {
            // Discovery is stopped because an ongoing discovery slows a connection, and the 300 ms
            // pause comes before connect.
            bluetoothApt.cancelDiscovery();
            try {
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // cancel clears mmSocket, and it stays null when creating it failed
            BluetoothSocket socket = mmSocket;
            try {
                if (socket == null) {
                    throw new IOException("no socket");
                }
                socket.connect();
                Log.e("bluetooth_socket", "连接成功！");
            } catch (IOException e) {
                // An attempt that connect or destroy cancelled (and so replaced or cleared as
                // mConnectThread) has its socket closed already and reports nothing.
                synchronized (BluetoothClientManager.this) {
                    if (mConnectThread != this) {
                        return;
                    }
                }
                setState(STATE_CONNECTFAILURE);
                iBluetoothComm.returnCommState(STATE_CONNECTFAILURE);
                Log.e("bluetooth_socket", "连接异常" + e.toString());
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e1) {
                    Log.e("bluetooth_socket", "关闭异常" + e.toString());

                }
                return;
            }
            // On success the socket passes to connected, which starts the CommThread.
            // mConnectThread still refers to this finished thread until the next connect or
            // destroy.
            connected(socket); // 开始管理蓝牙连接
        }

        /**
         * Closing the socket makes a pending connect throw. Clearing mmSocket makes a run that has
         * not yet copied it take the no-socket path.
         */
        public void cancel() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                    mmSocket = null;
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * 销毁蓝牙通讯
     */
    public synchronized void destroyBluntoothComm() {
        // Clearing the singleton lets the next getInstance build a new manager with a new
        // callback. A pending connection attempt is cancelled, so it starts no reader later.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (commThread != null) {
            Log.i(TAG, "通讯释放");
            commThread.cancel();
            commThread = null;
        }
        // Only the pending timer task is stopped; recvTask keeps its reference and totalRecvDatas
        // is left as it is.
        if (recvTask != null) {
            recvTask.cancel();
        }
        // CommHandleManager keeps this instance, so its state must not stay connected
        setState(STATE_NONE);
        bluetoothClientManager = null;
    }

    /**
     * 接受定时任务
     */
    private class RecvTask extends TimerTask {
        /**
         * True while the task collects; once it is false, timerControlRevc starts a new task.
         */
        private boolean isRevcState;
        /**
         * Elapsed time in ms, counted in steps of INTERVAL; each new RecvTask starts from zero.
         */
        private int recvInterval;

        public boolean getRevcState() {
            return isRevcState;
        }

        public void setRevcState(boolean revcState) {
            this.isRevcState = revcState;
        }

        @Override
        public void run() {
            // Example: with INTERVAL 2 and REVCINTERVAL_MAXTIME 50, the count reaches 50 after 25
            // ticks, and the 26th tick, at about t=50 ms, delivers the gathered bytes and cancels
            // the task.
            if (recvInterval >= REVCINTERVAL_MAXTIME) {//超过最大时间限制，回调已接收的数据
                if (totalRecvDatas != null) {
                    iBluetoothComm.receiveBytes(totalRecvDatas);
                }
                cancel();
                isRevcState = false;
            } else {
                recvInterval += INTERVAL;
            }
        }
    }
}
