/*
 * Manages one shared link to a laser device over classic Bluetooth or BLE. Callers queue protocol
 * packets through writeDataByteList, which starts a Timer whose CommTimerTask sends the head
 * packet every 20 ms when commState allows, and resends it when a reply times out. Replies come
 * through the iBluetoothComm callback into handleRecvBytes, which reads the command code, removes,
 * clears or rebuilds queued packets, and sets commState so the timer can send again. Results go
 * out as Handler messages, broadcasts and EventBus events. A second Timer plays a scene sequence
 * by sending scenes at their play times.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble.BLEManager;
import com.zenledex.hystagelight.CommunicationLevel.Bluetooth.BluetoothClientManager;
import com.zenledex.hystagelight.CommunicationLevel.IBluetoothComm;
import com.zenledex.hystagelight.Global;
import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.Event.GetDeviceLampInfoEvent;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.Scene;
import com.zenledex.hystagelight.ModelLevel.SceneItem;
import com.zenledex.hystagelight.ModelLevel.SceneSequence;
import com.zenledex.hystagelight.ModelLevel.TaskState;
import com.zenledex.hystagelight.ProtocolLevel.LaserLightProtocol;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only one queued exchange runs at a time: every queued request replaces the queue and restarts
 * the timer task, so earlier unsent packets are dropped.
 */
public class CommHandleManager {
    //Timer任务的执行周期
    private final int timerCycle = 20;
    //重发次数
    private final int reSendCount = 3;
    //发送间隔
    private final int commInvtral = 10;
    /**
     * 通讯状态
     */
    //没连接
    public final static int STATE_NONE_DEVICE = 100;
    //连接中
    public final static int STATE_CONNECTING_DEVICE = 101;
    //连接成功
    public final static int STATE_CONNECTED_DEVICE = 102;
    //连接失败
    public final static int STATE_CONNECTFAILURE_DEVICE = 104;

    /**
     * Handler message codes for a file search; the success message carries the whole reply array
     * as its obj.
     */
    public final static int SEARCHFILE_FAILURE = 0;
    public final static int SEARCHFILE_SUCCESS = 1;


    //发送文件成功
    public final static int SENDFILE_SUCCEESS = 300;
    //发送文件失败
    public final static int SENDFILE_FAILURE = 301;
    //发送文件没有缓存区
    public final static int SENDFILE_NOBUFFER = 302;


    /**
     * Handler codes sent after a delete reply (command code 19), chosen by the status byte at
     * index 6.
     */
    public final static int DETELTEFILE_SUCCESS = 400;
    public final static int DETELTEFILE_FAILURE = 401;
    /**
     * Sent by CommTimerTask when the head packet has gone out reSendCount (3) times without a
     * reply; the queue is cleared at the same moment.
     */
    public final static int SENDDATAS_FAILURE = 1001;//发送数据失败
    //处理发送字节的链表
    private LinkedList<byte[]> sendBytesList = new LinkedList<byte[]>();
    //要发送的字节数组
    private byte[] writeBuffBytes;
    /**
     * Both transports get the same iBluetoothComm callback in the constructor; writeDatas uses the
     * classic link whenever it reports connected, and BLE only otherwise.
     */
    private BluetoothClientManager bluetoothClientManager;
    private BLEManager bleManager;
    /**
     * Number of times the current head packet has been sent. A reply with the device marker, or
     * the end of a timer task, sets it back to 0.
     */
    private int sendCount;
    //发送队列的时间，超过阈值就勤空，包括没发出去的
    private int commTime;
    /**
     * Each queue gets a new task and a new Timer, and writeDataByteList cancels the previous pair
     * first.
     */
    private CommTimerTask commTimerTask;
    private Timer commTimer;
    private Context mContext;
    //激光设备协议
    private LaserLightProtocol laserLightProtocol;
    /**
     * Bytes 8 to 11 of the file-ready packet, taken when the code-17 reply arrives and put into
     * every file frame.
     */
    private byte[] fileSuffBytes;
    /**
     * Bytes per file frame: the buffer size from the code-17 reply minus 12.
     */
    private int cacheLng;
    /**
     * Cap on commTime in milliseconds. After about 6000 runs of 20 ms the timer task stops even if
     * packets are still queued.
     */
    private final static int COMM_MAXTIME = 120000;

    private String TAG = "Comm";
    //最后接收数据时间
    private long lastRecvDataTime = 0;
    /**
     * Passes DrawingManager's canvas screen to LaserLightProtocol, so the protocol builds packets
     * against that screen.
     */
    public CommHandleManager(Context context){
        this.mContext = context;
        DrawingManager drawingManager = DrawingManager.getInstance(mContext);

        // iBluetoothComm is a field initializer and runs before this constructor body, so it is
        // already set when it is handed to both transports.
        bluetoothClientManager =BluetoothClientManager.getInstance(iBluetoothComm);
        bleManager = BLEManager.getInstance(iBluetoothComm);
        //获取激光协议实例
        laserLightProtocol = LaserLightProtocol.getInstance(drawingManager.getmCanvasScreen());
        /**
         * 把蓝牙通讯线程设成最高，确保最好的通讯质量
         */
        // Raises the priority of whichever thread first creates the instance.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }

    public BluetoothClientManager getBluetoothClientManager() {
        return bluetoothClientManager;
    }

    public BLEManager getBleManager() {
        return bleManager;
    }

    //处理返回消息
    private static Handler handler;

    /**
     * Double-checked lazy singleton. The static handler is replaced on every call, even when the
     * instance already exists, so the last caller's Handler gets all result messages. context is
     * used only on the first call.
     */
    public static CommHandleManager getInstance(Context context,Handler mHandler){
        handler = mHandler;
        if(commHandleManager == null){
            synchronized (CommHandleManager.class){
                if(commHandleManager == null){
                    commHandleManager = new CommHandleManager(context);
                }
            }
        }
        return commHandleManager;
    }



    private static CommHandleManager commHandleManager;

    /**
     * Returns null until getInstance has run once.
     */
    public static CommHandleManager getCommHandleManager(){
        return commHandleManager;
    }

    /**
     * 不需要缓存的直接发送
     */
    private void sendData(){
        // Counts one more send and zeroes commTime to restart the reply timeout. State sended
        // makes the timer wait for a reply, or for commTime to pass commTimeOut, before sending
        // again.
        sendCount++;
        commTime = 0;
        commState = CommState.sended;
        writeDatas(writeBuffBytes);
    }
    /**
     * 直接发送
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeDatas(byte[] writeBuffBytes){
        // Writes at once without the queue: over classic Bluetooth if it is connected, else over
        // BLE if it is connected, else nothing goes out. Storing the bytes in writeBuffBytes means
        // a later timeout resend from CommTimerTask repeats whatever was written last.
        this.writeBuffBytes = writeBuffBytes;
        int bluePortState = bluetoothClientManager.getState();
        int blePortState = bleManager.getState();
        if(bluePortState == BluetoothClientManager.STATE_CONNECTED){
            bluetoothClientManager.writeDatas(this.writeBuffBytes);
        }else if(blePortState == BluetoothGatt.STATE_CONNECTED) {
            bleManager.sendMessage(this.writeBuffBytes);
        }
        Log.i(TAG,"发送内容: "+ System_DataType_Util.bytesToHexString(writeBuffBytes));
        // Every write marks the link as connecting. Only a reply with the device marker in
        // handleRecvBytes sets it to connected.
        setConnectState(STATE_CONNECTING_DEVICE);
    }
    /**
     *写数据的方法
     */
    private void writeDataByteList(List<byte[]> list){
        // Replaces whatever is pending: the old packets are dropped, the state goes back to
        // canSend, and the old task and timer are cancelled.
        sendBytesList.clear();
          commState = CommState.canSend;
        if(commTimerTask != null){
          commTimerTask.cancel();
      }
        // Each queue gets its own Timer; the previous one is cancelled so its thread ends
        if(commTimer != null){
            commTimer.cancel();
        }
        commTimerTask = new CommTimerTask();
        // The list is filled before scheduling because the task cancels itself on any run that
        // finds the queue empty. A delay of 0 makes the first packet go out on the first run.
        sendBytesList.addAll(list);
        commTimer = new Timer();
        commTimer.schedule(commTimerTask,0,timerCycle);
    }
    /*********************************************蓝牙接口实现************************************************************/
    IBluetoothComm iBluetoothComm = new IBluetoothComm() {
        @Override
        public void receiveBytes(byte[] receivebyte) {
            // Null arrays from a transport are ignored.
            if(receivebyte != null){
                handleRecvBytes(receivebyte);
            }
        }

        @Override
        public void returnCommState(int state) {
            // Only failure and connected are acted on; other states from the transports are
            // ignored.
            switch (state) {
                case BluetoothClientManager.STATE_CONNECTFAILURE://连接失败
                    setConnectState(STATE_CONNECTFAILURE_DEVICE);
                    mContext.sendBroadcast(new Intent("bluetooth.connectdevice.failure"));
                    break;
                // On connect, two packets are queued: the version request and a file query built
                // from four fixed bytes. The version reply removes the first packet, and the timer
                // then sends the file query.
                case BluetoothClientManager.STATE_CONNECTED://连接成功后
                    byte[] deviceVersion = laserLightProtocol.getSoftVersionBytes();
                    byte[] deviceFileBytes = laserLightProtocol.getDeviceFileBytes(new byte[]{84, 88, 84, 1});
                    List<byte[]> bytesList = new ArrayList<>();
                    bytesList.add(deviceVersion);
                    bytesList.add(deviceFileBytes);
                    writeDataByteList(bytesList);
                    mContext.sendBroadcast(new Intent("bluetooth.connectdevice.success"));
                    break;
            }
        }
    };

    /**
     * Reads byte 0 as the package type, byte 1 as the command code and byte 3 as the sub type.
     * Replies of 3 bytes or fewer are only logged and leave commState unchanged. While a reply is
     * parsed, commState is recving, so timer runs return at once.
     */
    private void handleRecvBytes(byte[] receivebyte) {
        Log.i(TAG, "收到数据： " + System_DataType_Util.bytesToHexString(receivebyte));
        if (receivebyte.length > 3) {
            commState = CommState.recving;
            byte packageType = receivebyte[0];
            byte commandCode = receivebyte[1];
            byte packSubType = receivebyte[3];
            // First byte 90 with fourth byte -86 marks a device reply. Any such reply, whatever
            // its command, marks the device connected, tells the handler, stamps the receive time
            // and resets the resend counter.
            if (packageType == 90 && packSubType == -86) {//配置设备重新接收的代码
                setConnectState(STATE_CONNECTED_DEVICE);
                if (handler != null) {
                    handler.sendEmptyMessage(STATE_CONNECTED_DEVICE);
                }
                // CommTimerTask waits at least commInvtral (10 ms) after this time before sending
                // the next packet.
                lastRecvDataTime = new Date().getTime();//最后收到数据时间
                sendCount = 0;
                // The version text runs from byte 8 to the last byte, decoded as UTF-8. A reply of
                // exactly 8 bytes leaves the stored version as it was, and that stored value is
                // compared again.
                if (commandCode == 1 && receivebyte.length > 7) {//版本号，不用缓存
                    try {
                        if (receivebyte.length > 8) {
                            GlobalConfig.deviceSoftVersion = new String(System_DataType_Util.getPartBytes(receivebyte, 8, receivebyte.length - 1), "utf-8");
                        }
                        // Same device when the text before the first underscore equals the
                        // configured device name, or when the text contains the fixed marker
                        // string.
                        if(GlobalConfig.deviceSoftVersion.split("_")[0].equals(GlobalConfig.deviceConfig.deviceName)||GlobalConfig.deviceSoftVersion.contains("DQF6")){
                            mContext.sendBroadcast(new Intent("connectdevice.getversion.success"));
                        }else {//设备不同
                            mContext.sendBroadcast(new Intent("bluetooth.connectdevice.notsamedevice"));
                        }
                        // Dropping the head lets the timer move on to the next queued packet,
                        // which is the file query queued on connect.
                        if (sendBytesList.size() > 0) {
                            sendBytesList.removeFirst();
                        }
                        commTime = 0;
                        Log.i(TAG, "获取版本号成功");
                    }catch (Exception ex){
                        mContext.sendBroadcast(new Intent("connectdevice.getversion.failure"));
                    }
                } else if (commandCode == 16) {//设备总灯
                    try {
                        sendBytesList.clear();
                        Global.lampInfo = new String(System_DataType_Util.getPartBytes(receivebyte, 8, receivebyte.length - 1), "utf-8");
                        String firstLine = "";
                        //只取第一行
                        for (char c : Global.lampInfo.toCharArray()) {
                            if (c != '\n') {
                                firstLine += c + "";
                            } else {
                                break;
                            }
                        }
                        EventBus.getDefault().post(new GetDeviceLampInfoEvent(firstLine));
                    } catch (Exception ex) {
                    }
                } else if (commandCode == 4) {//DMX数据
                    // Byte 6 is the status. A value of 0 removes the queue head and restarts
                    // commTime; any other value leaves the queue as it is.
                    if (receivebyte.length > 6) {
                        if (receivebyte[6] == 0) {
                            if (sendBytesList.size() > 0) {
                                sendBytesList.removeFirst();
                            }
                            commTime = 0;
                            Log.i(TAG, "发送DMX数据成功");
                        } else {
                            Log.i(TAG, "DMX数据接收返回错误");
                        }
                    } else {
                        Log.i(TAG, "DMX数据接收返回不完整");
                    }
                } else if (commandCode == 5) {
                    // A short reply or an empty queue sets sended and returns before the final
                    // state update, so the timer waits for commTimeOut before it resends.
                    if (receivebyte.length < 10 || sendBytesList.isEmpty()) {
                        commState = CommState.sended;
                        return;
                    }
                    // Bytes 8 and 9 give the space the device can still buffer. The protocol trims
                    // the last queued pattern packet to that space.
                    short canCacheLng = System_DataType_Util.byteToShort(new byte[]{receivebyte[8], receivebyte[9]});
                    byte[] patternPacket = sendBytesList.getLast();
                    byte[] outCachebys  =   laserLightProtocol.removeOutCachePatternsDatas(patternPacket, canCacheLng);
                    // The queue is replaced by the trimmed packet alone, or left empty when
                    // nothing fits. An empty queue ends the timer task on its next run.
                    sendBytesList.clear();
                    if(outCachebys!=null){
                        sendBytesList.add(outCachebys);
                    }else {
                        Log.i(TAG,"缓冲区缓存不足！");
                    }
                    commTime = 0;
                    // From here on, this instance waits 4000 ms instead of the initial 2000 ms
                    // before resending.
                    commTimeOut = 4000;
                } else if (commandCode == 6) {
                    if (receivebyte.length > 6) {
                        // A 0 status means the pattern is complete. Clearing the queue lets the
                        // timer task end itself.
                        if (receivebyte[6] == 0) {
                            sendBytesList.clear();
                            commTime = 0;
                            Log.i(TAG, "图案发送完毕");
                        } else {
                            Log.i(TAG, "图案发送错误");
                        }
                    } else {
                        Log.i(TAG, "图案发送回复不完整");
                    }
                } else if (commandCode == 16) {
                    if (receivebyte.length > 6) {
                        if (receivebyte[6] == 0) {
                            if (handler != null) {
                                handler.obtainMessage(SEARCHFILE_SUCCESS, receivebyte).sendToTarget();
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(SEARCHFILE_FAILURE);
                            }
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(SEARCHFILE_FAILURE);
                        }
                    }
                } else if (commandCode == 17) {
                    // Handles the reply to the file-ready packet. The queue at this point holds,
                    // in order, the ready packet and the raw file bytes that sendFile added.
                    if (receivebyte.length < 10 || sendBytesList.isEmpty()) {
                        commState = CommState.sended;
                        return;
                    }

                    fileSuffBytes = System_DataType_Util.getPartBytes(sendBytesList.getFirst(), 8, 11);
                    byte[] sendFileBytes = sendBytesList.getLast();
                    // Example: a reported size of 112 gives cacheLng 100, and a 250-byte file then
                    // becomes frames for bytes 0–99, 100–199 and 200–249, ranked 1, 2 and 3.
                    cacheLng = System_DataType_Util.shortBytesToInt(new byte[]{receivebyte[8], receivebyte[9]})-12;
                    // A file that fits in one buffer goes as a single frame ranked 1.
                    if(cacheLng>=sendFileBytes.length){//当前缓存区容量大于文件长度
                        int frameRank = 1;//当前帧序
                        byte[] rankBytes = laserLightProtocol.getSendFileBytes((short)frameRank,fileSuffBytes,sendFileBytes);
                        sendBytesList.clear();
                        sendBytesList.add(rankBytes);
                    }else if(cacheLng<=0){//缓存空间不足
                        if (handler != null) {
                            handler.sendEmptyMessage(SENDFILE_NOBUFFER);
                        }
                        sendBytesList.clear();
                    }else {
                        sendBytesList.clear();
                        // This local sendCount is a byte offset into the file and is separate from
                        // the field of the same name.
                        int sendCount = 0;//每帧的单位
                        int frameRank = 1;//帧序
                        while (sendCount<sendFileBytes.length){
                            // The end index is inclusive, so each frame holds cacheLng bytes, and
                            // the last frame is cut at the final byte.
                            int sendEnd = (sendCount+cacheLng-1);
                            if(sendEnd>sendFileBytes.length-1){
                                sendEnd = sendFileBytes.length-1;
                            }
                            byte[] fileFrameData = System_DataType_Util.getPartBytes(sendFileBytes,sendCount,sendEnd);
                            byte[] rankBytes = laserLightProtocol.getSendFileBytes((short)frameRank,fileSuffBytes,fileFrameData);
                            sendBytesList.add(rankBytes);
                            sendCount+=cacheLng;
                            frameRank++;
                        }
                    }

                    commTime = 0;
                    lastRecvDataTime = new Date().getTime();
                } else if (commandCode == 18) {
                    if (receivebyte.length < 7) {
                        commState = CommState.sended;
                        return;
                    }
                    // Each 0 status removes one acknowledged frame. The handler hears of success
                    // only when the last frame is gone. Any other status clears all remaining
                    // frames and reports failure.
                    if (receivebyte[6] == 0) {
                        if (sendBytesList.size() > 0) {
                            sendBytesList.remove(0);
                        }

                        if(sendBytesList.size()==0){
                            handler.sendEmptyMessage(SENDFILE_SUCCEESS);
                        }

                    } else {
                        sendBytesList.clear();
                        handler.sendEmptyMessage(SENDFILE_FAILURE);
                    }
                    lastRecvDataTime = new Date().getTime();
                    commTime = 0;
                } else if (commandCode == 7) {
                    // An error or too short reply sets sended, so the state is not flipped to
                    // canSend below and the packet is resent only after the normal timeout.
                    if (receivebyte.length > 6 && receivebyte[6] == 0) {
                        // A good reply passes bytes 8 to the end to the handler as message 2000
                        // and ends the exchange by clearing the queue.
                        if (handler != null) {
                            byte[] backvalue = System_DataType_Util.getPartBytes(receivebyte, 8, receivebyte.length - 1);
                            handler.obtainMessage(2000, backvalue).sendToTarget();
                        }
                        sendBytesList.clear();
                        lastRecvDataTime = new Date().getTime();
                        commTime = 0;
                    } else {
                        commState = CommState.sended;
                    }
                } else if (commandCode == 8) {
                    // Same pattern as code 7, with the payload sent as message 2001.
                    if (receivebyte.length > 6 && receivebyte[6] == 0) {
                        sendBytesList.clear();
                        lastRecvDataTime = new Date().getTime();
                        commTime = 0;
                        byte[] backvalue = System_DataType_Util.getPartBytes(receivebyte, 8, receivebyte.length - 1);
                        handler.obtainMessage(2001, backvalue).sendToTarget();
                    } else {
                        commState = CommState.sended;
                    }
                } else if (commandCode == 19) {
                    // A reply shorter than 7 bytes has no status byte, so it is treated as no
                    // answer and the timer waits for the timeout.
                    if (receivebyte.length < 7) {
                        commState = CommState.sended;
                        return;
                    }
                    // A successful delete ends the exchange. A failure keeps the queue and state
                    // sended, so the request is resent after the timeout until the resend limit.
                    if (receivebyte[6] == 0) {
                        sendBytesList.clear();
                        lastRecvDataTime = new Date().getTime();
                        commTime = 0;
                        if (handler != null) handler.sendEmptyMessage(DETELTEFILE_SUCCESS);
                    } else {
                        commState = CommState.sended;
                        if (handler != null) handler.sendEmptyMessage(DETELTEFILE_FAILURE);
                    }
                }
            } else if (packageType == -86 && packSubType == 90 && receivebyte[2] == 1 && receivebyte.length > 10 && handler != null) {
                handler.obtainMessage(0, receivebyte).sendToTarget();
            }

            // Any reply that did not set sended unlocks sending, including replies whose command
            // code no branch matches.
            if (commState != CommState.sended) {
                commState = CommState.canSend;
            }
            Log.i(TAG, "canSend ");
        }
    }

    /********************************************接口实现结束************************************************************/

    /**
     * 通讯状态
     */
    private enum CommState{
        /**
         * canSend lets the timer send the head packet. sending covers the moment inside a run
         * before sendData. sended waits for a reply or a timeout. recving pauses the timer while a
         * reply is parsed.
         */
        canSend,//发送状态，可发送
        sending,//正在发送
        sended,//发送状态，已发送等待接收
        recving,//正在接收
    }
    private  CommState commState = CommState.canSend;
    /**
     * Resend timeout in milliseconds, compared against commTime. It starts at 2000, and a code-5
     * reply raises it to 4000.
     */
    private int commTimeOut = 2000;
    /**
     * Runs on its Timer's thread every timerCycle (20 ms). Each run either sends the head packet,
     * resends it after a timeout, or just advances commTime. It cancels itself once the queue is
     * empty or COMM_MAXTIME is reached.
     */
    private class CommTimerTask extends TimerTask{
        private TaskState taskState;
        public CommTimerTask(){
            taskState = TaskState.Free;
        }
        public TaskState getTaskState(){
            return taskState;
        }
        @Override
        public void run() {
            taskState = TaskState.Working;
            // Returns before commTime is advanced, so time spent parsing a reply counts neither
            // toward the timeout nor toward the end check.
            if(commState == CommState.recving){
                return;
            }else if(commState == CommState.canSend){
                if(sendBytesList.size()>0){
                    if((new Date().getTime()-lastRecvDataTime)<commInvtral){
                        return;
                    }
                    commState = CommState.sending;
                    writeBuffBytes = sendBytesList.getFirst();
                    // Every command byte leads to the same sendData call; only code 16 adds a log
                    // line.
                    if(writeBuffBytes[1] == 1) {
                        sendData();
                    }else if(writeBuffBytes[1] == 16){
                        Log.i(TAG, "sendData");
                        sendData();
                    }  else if(writeBuffBytes[1] == 4){
                        sendData();
                    } else if(writeBuffBytes[1] == 5){
                        sendData();
                    }else if(writeBuffBytes[1] == 6){
                        sendData();
                    }else if(writeBuffBytes[1] == 17){
                        sendData();
                    }else if(writeBuffBytes[1] == 18){
                        sendData();
                    }else if(writeBuffBytes[1] == 7){
                        sendData();
                    }else if(writeBuffBytes[1] == 8){
                        sendData();
                    }else {
                        sendData();
                    }

                }
            }
            else if(commState == CommState.sended && commTime>commTimeOut){//接收超时重发
                Log.i(TAG,"commTime:"+commTime);
                if(sendCount < reSendCount){//重发3次
                    commState = CommState.sending;
                    sendData();
                    Log.i(TAG,"发"+sendCount+"次");
                }else {//发送三次还不成功，清空所有指令
                    Log.i(TAG,"发"+reSendCount+"次不成功指令清空");
                    // Clearing the queue makes the end check below stop this task on the same run.
                    sendBytesList.clear();
                    if (handler != null) {
                        handler.sendEmptyMessage(SENDDATAS_FAILURE);
                    }
                }
            }
            // Advances in every state except recving, which returned earlier. That keeps commTime
            // close to the milliseconds elapsed since the last send or reply.
            commTime += timerCycle;
            // On stop, the counters and state are reset so the next queue starts clean. Only this
            // task is cancelled here.
            if(sendBytesList.size() == 0 || commTime >= COMM_MAXTIME){
                Log.i(TAG, "此次通讯结束");
                cancel();
                sendCount = 0;
                commTime = 0;
                commState = CommState.canSend;
                taskState = TaskState.Free;
            }
        }
    }
    /******************************************发送指令**************************************************************************************************/
    private int connectState = STATE_NONE_DEVICE;
    /**
     * Period of the scene sequence timer in milliseconds. Each run adds the same amount to the
     * elapsed play time.
     */
    private int sendSceneSequenceTaskInv = 200;//场景播放间隔
    public int getConnectState(){
        return connectState;
    }
    /**
     * 设置连接状态
     * @param state
     */
    private void setConnectState(int state){
        this.connectState = state;
    }

    /**
     * 发送场景
     * @param scene
     */
    public void sendScene(Scene scene){
        if(scene != null){
            List<byte[]> byteList = laserLightProtocol.getSendSceneDatas(scene);
            if(byteList.size()>0){
                writeDataByteList(byteList);
            }

            String hexText="";
            for(int i=0;i<byteList.size();i++){
                hexText+=System_DataType_Util.bytesToHexString(byteList.get(i))+"\n\r";
            }
            Log.i("com1","发送场景:"+hexText);
        }
    }
    /**
     * 发送关灯指令
     */
    public void sendClostLight(){
        // Written directly, outside the queue, so there is no reply tracking and no resend.
        byte[] byts = laserLightProtocol.getCloseLightBytes();
        writeDatas(byts);
    }

    /**
     * 发送控制码
     * @param controlCode
     */
    public void sendControlCode(byte controlCode){
        // Written directly, like sendClostLight; a queued exchange still running keeps its own
        // state.
        byte[] controlCodeBytes = laserLightProtocol.getControlCode(controlCode);
        writeDatas(controlCodeBytes);
    }


    /**
     * 发送图案
     */
    public void sendPattern(List<Graphical> recList){
            // Skipped while any queued exchange is pending, so a pattern request made during
            // another transfer is dropped. recList must not be null.
            if(sendBytesList.size() == 0 && recList.size()>0) {
                List<byte[]> byteList = laserLightProtocol.getSendPatternOrderDatas(recList);
                writeDataByteList(byteList);
            }
    }
    /**
     * 发送DMX数据
     */
    public void sendDmxDatas(List<Integer> dmxList){
        // Direct write; the DMX reply (code 4) removes the head of whatever is queued at that
        // moment.
        byte[] sendDmxDatas = laserLightProtocol.getDMXDataBytes(dmxList);
        writeDatas(sendDmxDatas);
    }

    /**
     * 发送场景序列
     * @param sceneSequence
     */
    public void sendSceneSequence(SceneSequence sceneSequence){
        // Ignored for a null sequence or an empty item list. Otherwise the queue and the comm task
        // are stopped, any running sequence is cancelled, and a new one starts at once.
        if(sceneSequence!=null &&sceneSequence.getSceneItemList()!=null&&sceneSequence.getSceneItemList().size()>0){
            sendBytesList.clear();
            if(commTimerTask != null){
                commTimerTask.cancel();
            }
            if(sendSceneSequenceTask != null){
                sendSceneSequenceTask.cancel();
            }
            if(sceneSequenceTimer != null){
                sceneSequenceTimer.cancel();
            }
            sendSceneSequenceTask = new SendSceneSequenceTask(sceneSequence);
            sceneSequenceTimer = new Timer();
            sceneSequenceTimer.schedule(sendSceneSequenceTask,0,sendSceneSequenceTaskInv);
        }
    }
    public void cancelSendSceneSequenceTask(){
        // Cancelling goes through the overridden cancel, which marks the sequence complete.
        if(sendSceneSequenceTask != null){
            sendSceneSequenceTask.cancel();
        }
    }
    private SendSceneSequenceTask sendSceneSequenceTask;
    private Timer sceneSequenceTimer;
    /**
     * Items whose lock state is true continue the group started by the nearest earlier unlocked
     * item. A group plays back to back, repeats until the play count of its first item is reached,
     * then moves on to the item after it. Example: A (unlocked, 400 ms, count 2) then B (locked,
     * 200 ms) sends A, B, A, B and then cancels.
     */
    private class SendSceneSequenceTask extends TimerTask{
        private TaskState taskState;
        private List<SceneItem> sceneItemList;
        private SceneSequence sceneSequence;
        public SendSceneSequenceTask(SceneSequence sceneSequence){
            taskState= TaskState.Free;
            this.sceneSequence = sceneSequence;
            this.sceneItemList = sceneSequence.getSceneItemList();
            sceneSequence.setmIsComplete(false);//播放中
        }
        public TaskState getTaskState(){
            return taskState;
        }
        /**
         * Pass number of the current group, starting at 1.
         */
        private int sencesPlayCount=1;
        private int  playSenceIndex;// 第几个场景
        /**
         * Milliseconds spent on the current scene, in steps of 200.
         */
        private int sencePlayTime;// 场景播放时间
        private boolean isStart = true;
        @Override
        public void run() {
            taskState = TaskState.Working;
            // The first scene is sent on the first run, without waiting for a play time.
            if(isStart){
                isStart = false;
                Log.i("com1","进入第一个场景");
                sendScene(sceneItemList.get(playSenceIndex).getScene());
            }
            if(sencePlayTime>=sceneItemList.get(playSenceIndex).getPlayTime()){
                boolean isMax = true;
                Log.i("com1","第 "+(playSenceIndex+1)+" 个场景播放时间达到 第 "+sencesPlayCount+" 次播放,播放时间="+sencePlayTime);
                // Moves to the next item only when that item is linked. Otherwise isMax stays true
                // and the group is finished or repeated.
                if(playSenceIndex<sceneItemList.size()-1){
                    if(sceneItemList.get(playSenceIndex+1).getLockState()){//有关联
                        playSenceIndex++;
                        sencePlayTime = 0;
                        Log.i("com1","下个场景关联,进入第 "+(playSenceIndex+1)+" 个场景 第 "+sencesPlayCount+" 次播放");
                        sendScene(sceneItemList.get(playSenceIndex).getScene());
                        isMax = false;
                    }
                }
                if(isMax)
                {
                    int sencePlayStartIndex = 0;//场景组开始播放索引
                    // Walks back to the first unlocked item at or before the current one. If every
                    // item back to 0 is locked, the group starts at 0.
                    for(int i=playSenceIndex;i>=0;i--){//(从当前场景往回数)
                        if(!sceneItemList.get(i).getLockState()){
                            sencePlayStartIndex = i;
                            break;
                        }
                    }
                    // Made 1-based for the log; the code below subtracts 1 again.
                    sencePlayStartIndex+=1;
                    Log.i("com1","下个场景没关联或没有了，返回场景组开始 第 "+sencePlayStartIndex+" 个场景");
                    // The group's first item sets the play count. When the passes are done, the
                    // index moves past the current item, which is the last of the group.
                    if(sceneItemList.get(sencePlayStartIndex-1).getPlayCount()==sencesPlayCount){//播放次数到达
                        Log.i("com1","第 "+sencePlayStartIndex+" 个场景,播放次数到达,第 "+sencesPlayCount+" 次播放");
                        sencePlayTime = 0;
                        sencesPlayCount = 1;
                        playSenceIndex++;
                        // Past the last item the task ends. Returning skips the time increment.
                        if(playSenceIndex==sceneItemList.size()){
                            Log.i("com1","已经是最后一个场景组，任务完成");
                            cancel();//任务
                            taskState = TaskState.Free;
                            return;
                        }
                        Log.i("com1","进入下一个场景组 第 "+(playSenceIndex+1)+" 个场景,第 "+sencesPlayCount+" 次播放");
                        sendScene(sceneItemList.get(playSenceIndex).getScene());
                    }else {
                        // Repeats the group from its first item with the pass count raised.
                        playSenceIndex = sencePlayStartIndex-1;
                        sencesPlayCount++;
                        sencePlayTime = 0;
                        Log.i("com1","当前场景组 第 "+(playSenceIndex+1)+" 个场景,播放次数未够,继续播放 ,第 "+sencesPlayCount+" 次播放");
                        sendScene(sceneItemList.get(playSenceIndex).getScene());
                    }

                }
            }
            // After a switch the time is set to 0 and then becomes 200 here, so a 400 ms scene is
            // replaced two runs after it is sent.
            sencePlayTime+=sendSceneSequenceTaskInv;
        }

        @Override
        public boolean cancel() {
            sceneSequence.setmIsComplete(true);//任务完成
            return super.cancel();
        }
    };

    /**
     * 激光设备文件管理
     */
    public void searchDeviceFiles(String searchName) {
        // The name is encoded with the platform default charset and sent as a one-packet queue,
        // replacing any pending exchange.
        byte[] searchFile = laserLightProtocol.getDeviceFileBytes(searchName.getBytes());
        List<byte[]> byteList = new LinkedList<byte[]>();
        byteList.add(searchFile);
        writeDataByteList(byteList);
    }

    /**
     * 直接发送字节数组
     * @param datas
     */
    public void sendDatas(byte[] datas){
        // Null is ignored. Otherwise the packet becomes a one-packet queue with reply tracking and
        // resends, replacing any pending exchange.
        if(datas!= null){
            List<byte[]> byteList = new ArrayList<byte[]>();
            byteList.add(datas);
            writeDataByteList(byteList);
        }
    }
    /**
     * 获取设备参数
     */
    public void sendGetDevicePatamters(){
        sendDatas(laserLightProtocol.getDeviceParas());
    }

    /**
     * 设置设备参数
     */
    public void sendSetDevicePatamters(List<Byte> paramterList){
        sendDatas(laserLightProtocol.setDeviceParas(paramterList));
    }

    /**
     * 删除TF卡所有文件
     */
    public void deleteTFFile(){
        // Does nothing until a device config is loaded; the storage name passed is fixed.
        if (GlobalConfig.deviceConfig!=null) {
            sendDatas(laserLightProtocol.deleteTFFile("TF1"));
        }
    }

    /**
     * 发送文件
     */
    public void sendFile(byte[] fileBytes,String name,byte storageLocation){
        // Null or empty bytes, or a null name, send nothing. The ready packet carries the name and
        // the file length.
        if(fileBytes == null||fileBytes.length<=0||name == null){
            return;
        }
        //类型区分
        byte[] readyToSend   = laserLightProtocol.getReadyFileBytes(name.getBytes(),fileBytes.length,storageLocation);
        List<byte[]> byteList = new LinkedList<byte[]>();
        byteList.add(readyToSend);
        // The raw file bytes are queued only so the code-17 reply can read them as the last
        // element; that reply replaces the queue with framed packets.
        byteList.add(fileBytes);
        writeDataByteList(byteList);
    }

    /*通讯完成或退出，调用此方法销毁*/
    public void destroyComm(){
        // Shuts down both transports. BLE is disconnected only on API 18 or later, which matches
        // the TargetApi level on writeDatas.
        if(bluetoothClientManager!=null){
            bluetoothClientManager.destroyBluntoothComm();
        }
        if(bleManager!=null && Build.VERSION.SDK_INT >=18){
            bleManager.disConnectDevice();
        }
        // Tasks are cancelled only while in state Working. That state is set on a task's first run
        // and returns to Free only when the task ends by itself.
        if(commTimerTask != null && commTimerTask.getTaskState() == TaskState.Working){
            commTimerTask.cancel();
        }
        if(sendSceneSequenceTask != null && sendSceneSequenceTask.getTaskState() == TaskState.Working){
            sendSceneSequenceTask.cancel();
        }

    }

}
