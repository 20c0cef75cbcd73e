/*
 * Lets the user scan for Bluetooth Low Energy devices, list them, and connect to one picked from
 * the list. The screen closes once a version-check broadcast reports success. Callbacks from the
 * BLE manager's search and connect listeners, and from system and app broadcasts, are turned into
 * Handler messages so the list, search button and loading dialog change on the main thread.
 * onCreate must run initView before iniListener and initData, because both use the views it finds.
 * The receiver registered in onCreate is unregistered in onDestroy, and a boolean search flag
 * shared by the button handler and the timeout message tracks whether a scan is running.
 */
package com.zenledex.hystagelight.UILevel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.BLEDevice;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble.BLEManager;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble.OnBleConnectListener;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.ble.OnDeviceSearchListener;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.permission.PermissionListener;
import com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.permission.PermissionRequest;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙信息管理界面
 */
public class BLEBluetoothActivity extends Activity implements View.OnClickListener {
    /**
     * Message codes read by mHandler; codes 1 to 7 carry connection, write and read results posted
     * from onBleConnectListener.
     */
    private static final int CONNECT_SUCCESS = 1;
    private static final int CONNECT_FAILURE = 2;
    private static final int DISCONNECT_SUCCESS = 3;
    private static final int SEND_SUCCESS = 4;
    private static final int SEND_FAILURE = 5;
    private static final int RECEIVE_SUCCESS = 6;
    private static final int RECEIVE_FAILURE = 7;

    /**
     * Codes 8 to 12 cover scanning and list selection; they are posted by the broadcast receiver,
     * the search listener and the list click handler.
     */
    private static final int START_DISCOVERY = 8;
    private static final int STOP_DISCOVERY = 9;
    private static final int DISCOVERY_DEVICE = 10;
    private static final int DISCOVERY_OUT_TIME = 11;
    private static final int SELECT_DEVICE = 12;

    /**
     * Codes 13 and 14 are posted only from ACTION_STATE_CHANGED broadcasts, for the off and on
     * states.
     */
    private static final int BT_OPENED = 13;
    private static final int BT_CLOSED = 14;

    /**
     * Service, read and write characteristic identifiers passed together to connectBleDevice
     * whenever a listed device is selected.
     */
    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String READ_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "000ffe1-0000-1000-8000-00805f9b34fb";
    //需要的权限
    private String[] requestPermissionArray = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private Button btn_search;
    private ImageView img_goBack;
    private Button btn_oldDevice;
    private ListView lvDevices;
    /**
     * Held in a static field and replaced on each initView call; the receiver null-checks it
     * before cancelling it.
     */
    private static LoadingDialog loadingDialog;

    private BLEManager bleManager;
    private List<String> deniedPermissionList = new ArrayList<>();
    /**
     * Field initializers run while the activity is being constructed, so this refers to the
     * activity itself and serves as the Context for BLE calls and toasts.
     */
    private Context mContext = this;
    private LVDevicesAdapter lvDevicesAdapter;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the activity, the main thread, and handleMessage runs there where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_SUCCESS:
                    break;
                case CONNECT_FAILURE:
                    break;
                case DISCONNECT_SUCCESS:
                    break;
                case SEND_SUCCESS:
                    byte[] sentValue = (byte[]) msg.obj;
                    break;
                case SEND_FAILURE:
                    byte[] unsentValue = (byte[]) msg.obj;
                    break;
                case RECEIVE_SUCCESS:
                    byte[] receivedValue = (byte[]) msg.obj;
                    break;
                case RECEIVE_FAILURE:
                    break;
                case START_DISCOVERY:
                    break;
                case STOP_DISCOVERY:
                    break;
                // Devices reach the list only through this message, so the adapter is changed on
                // the main thread even when the search callback fires elsewhere.
                case DISCOVERY_DEVICE:
                    //扫描到设备
                    BLEDevice bleDevice = (BLEDevice) msg.obj;
                    lvDevicesAdapter.addDevice(bleDevice);
                    break;
                // On timeout the label goes back to the search text and search is cleared, so the
                // next button press starts a new scan instead of trying to stop one.
                case DISCOVERY_OUT_TIME:
                    //扫描超时
                    btn_search.setText(getResources().getString(R.string.system_bluetooth_search_txt));
                    search = false;
                    break;
                // A connect attempt starts only when the manager's state is not STATE_CONNECTED.
                // It uses a timeout of 15 * 1000 = 15000 ms, and the loading dialog shows the
                // device name until a connect or version-check broadcast cancels it.
                case SELECT_DEVICE:
                    //选中设备
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
                    if (bleManager.getState() != BluetoothGatt.STATE_CONNECTED) {
                        if (bleManager != null) {
                            bleManager.connectBleDevice(mContext, bluetoothDevice
                                    , 15 * 1000
                                    //连接成功，设置传送标准的uuid
                                    , SERVICE_UUID, READ_UUID, WRITE_UUID
                                    , onBleConnectListener);
                            loadingDialog.setMessage(getString(R.string.system_bluetooth_connect_title) + " " + bluetoothDevice.getName() + " …");
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    } else {
                        Toast.makeText(BLEBluetoothActivity.this, "当前设备已连接", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BT_OPENED:
                    //蓝牙打开
                    break;
                case BT_CLOSED:
                    //蓝牙关闭
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True while a scan started by searchBtDevice is considered running; it is set false by a
     * second press or by the DISCOVERY_OUT_TIME message.
     */
    private boolean search = false;
    /**
     * Search callbacks touch no views; each one only posts a message, so all list and button
     * changes happen in handleMessage.
     */
    private OnDeviceSearchListener onDeviceSearchListener = new OnDeviceSearchListener() {
        @Override
        public void onDeviceFound(BLEDevice bleDevice) {
            Message msg = new Message();
            msg.what = DISCOVERY_DEVICE;
            msg.obj = bleDevice;
            mHandler.sendMessage(msg);


        }

        @Override
        public void onDiscoveryOutTime() {
            //超过设定时间后执行的操作
            Message msg = new Message();
            msg.what = DISCOVERY_OUT_TIME;
            mHandler.sendMessage(msg);
        }

    };
    /**
     * Forwards connection events to mHandler as messages. A connection is reported as
     * CONNECT_SUCCESS only after service discovery succeeds, not from onConnectSuccess. A failed
     * connect and a failed service discovery both post CONNECT_FAILURE.
     */
    private OnBleConnectListener onBleConnectListener = new OnBleConnectListener() {
        @Override
        public void onConnecting(BluetoothGatt gatt, BluetoothDevice device) {
            //连接中

        }

        @Override
        public void onConnectFailure(BluetoothGatt gatt, BluetoothDevice device, String errMsg, int status) {
            //连接失败

            Message msg = new Message();
            msg.what = CONNECT_FAILURE;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onConnectSuccess(BluetoothGatt gatt, BluetoothDevice device, int status) {
            //连接成功，尚未确定设备的编码

        }

        @Override
        public void onDisConnecting(BluetoothGatt gatt, BluetoothDevice device) {
            //连接断开中
        }

        @Override
        public void onDisConnectSuccess(BluetoothGatt gatt, BluetoothDevice device, int status) {
            //连接断开成功
            Message msg = new Message();
            msg.what = DISCONNECT_SUCCESS;
            // The int status is autoboxed to an Integer so it can travel in msg.obj.
            msg.obj = status;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onMTUSetFailure(String errMsg) {
            //设置MTU失败

        }

        @Override
        public void onMTUSetSuccess(String workServiceUUID, int mtu) {
            //设置MTU成功

        }

        @Override
        public void onServiceDiscoverySucceed(BluetoothGatt gatt, BluetoothDevice device, int status) {
            //连接成功，发现服务
            Message msg = new Message();
            msg.what = CONNECT_SUCCESS;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onServiceDiscoveryFailed(BluetoothGatt gatt, BluetoothDevice device, String errMsg) {
            //连接失败，没发现服务

            Message msg = new Message();
            msg.what = CONNECT_FAILURE;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onReceiveMessage(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
            //接收数据成功
            Message msg = new Message();
            // The raw bytes travel in msg.obj, and handleMessage casts them back to byte[].
            msg.what = RECEIVE_SUCCESS;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onReceiveError(String errMsg) {
            //接收数据错误

            Message msg = new Message();
            msg.what = RECEIVE_FAILURE;
            mHandler.sendMessage(msg);

        }

        @Override
        public void onWriteSuccess(BluetoothGatt gatt, BluetoothDevice device, byte[] value) {
            //发送数据成功
            Message msg = new Message();
            msg.what = SEND_SUCCESS;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onWriteFailure(BluetoothGatt gatt, BluetoothDevice device, byte[] value, String errMsg) {
            //发送数据失败
            Message msg = new Message();
            msg.what = SEND_FAILURE;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onReadRssi(BluetoothGatt gatt, int rssi, int status) {
            //读取rssi
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of the init calls matters. initView fills the fields that iniListener and
        // initData dereference, and initData creates the adapter before any found device can be
        // added to it.
        setContentView(R.layout.system_blebluetooth);

        initView();
        iniListener();
        initData();
        initBLEBroadcastReceiver();
        initPermissions();
    }

    private void showInfoPrompt(String infoStr){
        Toast.makeText(BLEBluetoothActivity.this, infoStr, Toast.LENGTH_SHORT).show();
    }
    /**
     * Binds the view fields by id and creates loadingDialog, which must exist before the first
     * SELECT_DEVICE message shows it.
     */
    private void initView() {
        btn_search = findViewById(R.id.search_button);
        lvDevices = findViewById(R.id.comm_listview_devicelist);
        img_goBack = findViewById(R.id.img_goBack);
        btn_oldDevice = findViewById(R.id.oldDevice_button);

        loadingDialog = LoadingDialog.createDialog(this);
    }

    private void iniListener() {
        //监听开始搜索连接设备按钮的点击事件
        btn_search.setOnClickListener(this);
        img_goBack.setOnClickListener(this);
        btn_oldDevice.setOnClickListener(this);
        // Tapping a row first stops any running scan, then posts SELECT_DEVICE with the row's
        // BluetoothDevice so the connect starts from handleMessage.
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BLEDevice bleDevice = (BLEDevice) lvDevicesAdapter.getItem(position);
                BluetoothDevice bluetoothDevice = bleDevice.getBluetoothDevice();
                if (bleManager != null) {
                    bleManager.stopDiscoveryDevice();
                }
                Message msg = new Message();
                msg.what = SELECT_DEVICE;
                msg.obj = bluetoothDevice;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void initData() {
        lvDevicesAdapter = new LVDevicesAdapter(this);
        lvDevices.setAdapter(lvDevicesAdapter);
        //初始化蓝牙
        bleManager = CommHandleManager.getInstance(this,null).getBleManager();
        // When initBle returns false only a toast is shown, and bleManager keeps its reference, so
        // later search and connect calls still go to it.
        if (!bleManager.initBle(mContext)) {
            //手机不支持低功耗蓝牙
            Toast.makeText(mContext, "该设备不支持低功耗蓝牙", Toast.LENGTH_SHORT).show();
        } else {
            // openBluetooth is tried only when BLE init succeeded and the adapter reports itself
            // disabled.
            if (!bleManager.isEnable()) {
                //没有打开蓝牙,手动打开
                bleManager.openBluetooth(mContext, false);
            }
        }
    }


    private BLEBroadcastReceiver bleBroadcastReceiver;
    //蓝牙广播接收器
    private class BLEBroadcastReceiver extends BroadcastReceiver {
        /**
         * Discovery start and finish, and adapter on or off, are only relayed to mHandler. The
         * custom actions report link and version-check results directly with toasts and the
         * loading dialog.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                //搜索开始，告诉用户
                Message msgStartDiscovery = new Message();
                msgStartDiscovery.what = START_DISCOVERY;
                mHandler.sendMessage(msgStartDiscovery);
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                //搜索结束，告诉用户
                Message msgEndDiscovery = new Message();
                msgEndDiscovery.what = STOP_DISCOVERY;
                mHandler.sendMessage(msgEndDiscovery);
            } else if (intent.getAction().equals("bluetooth.connectdevice.success")) {
                showInfoPrompt(getString(R.string.system_bluetooth_connect_success_txt));
            } else if (intent.getAction().equals("bluetooth.connectdevice.notsamedevice")) {
                // A device that is not the same device, or a failed link, cancels the dialog if it
                // is showing and explains the result in a toast.
                if(loadingDialog!=null)if (loadingDialog.isShowing()) loadingDialog.cancel();
                showInfoPrompt(getString(R.string.system_bluetooth_connect_notsamedevice_txt));
            } else if (intent.getAction().equals("bluetooth.connectdevice.failure")) {
                if(loadingDialog!=null)if (loadingDialog.isShowing()) loadingDialog.cancel();
                showInfoPrompt(getString(R.string.system_bluetooth_connect_failure_txt));
            } else if (intent.getAction().equals("connectdevice.getversion.success")) {
                // Version-check success is the only path that closes this screen from a broadcast;
                // the dialog is cancelled before finish.
                showInfoPrompt(getString(R.string.system_device_connect_success_txt));
                if(loadingDialog!=null)if (loadingDialog.isShowing()) loadingDialog.cancel();
                //只有连接成功后才会关闭当前界面
                finish();
            } else if (intent.getAction().equals("connectdevice.getversion.failure")) {
                // Version-check failure cancels the dialog but keeps the screen open, so the user
                // can pick another device.
                if(loadingDialog!=null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
                showInfoPrompt(getString(R.string.system_device_connect_failure_txt));
            }
            //监听蓝牙开启和关闭
            else if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing the default 0 matches neither STATE_OFF nor STATE_ON, so
                // no message is posted.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    //蓝牙关闭
                    Message msgBTClosed = new Message();
                    msgBTClosed.what = BT_CLOSED;
                    mHandler.sendMessage(msgBTClosed);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    //蓝牙开启
                    Message msgBTOpened = new Message();
                    msgBTOpened.what = BT_OPENED;
                    mHandler.sendMessage(msgBTOpened);
                }
            }
        }
    }

    /**
     * Lists every action onReceive checks, both the system Bluetooth actions and the app's own
     * connect and version strings. An action left out of this filter never reaches the receiver.
     */
    private void initBLEBroadcastReceiver() {
        bleBroadcastReceiver = new BLEBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("bluetooth.connectdevice.success");
        intentFilter.addAction("bluetooth.connectdevice.failure");
        intentFilter.addAction("bluetooth.connectdevice.notsamedevice");
        intentFilter.addAction("connectdevice.getversion.success");
        intentFilter.addAction("connectdevice.getversion.failure");
        // Registered in onCreate and unregistered in onDestroy, so one registration is matched by
        // one unregistration over the activity's lifetime.
        registerReceiver(bleBroadcastReceiver, intentFilter);
    }

    private void initPermissions() {
        // Runtime location permissions are requested only from API level M upward. Below that
        // level, permissions declared in the manifest are granted at install time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionRequest request = new PermissionRequest();
            //将所需要的权限传入，并且传入回调接口
            request.requestRuntimePermission(BLEBluetoothActivity.this, requestPermissionArray, new PermissionListener() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    // The list of refused permissions replaces the previous one each time the
                    // denial callback fires.
                    deniedPermissionList = deniedPermission;
                    for (String permission : deniedPermissionList) {
                    }
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; only the back image, the search button and the
        // classic-device button are registered in iniListener.
        switch (view.getId()) {
            case R.id.img_goBack:
                finish();
                break;
            case R.id.search_button:
                //搜索蓝牙设备
                searchBtDevice();
                break;
            case R.id.oldDevice_button:
                //标准蓝牙连接界面
                Intent intentSystemBluetooth = new Intent(this, System_Bluetooth_Main_Activity.class);
                startActivity(intentSystemBluetooth);
                finish();
                break;
            default:
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void searchBtDevice() {
        // The search button does nothing while there is no manager.
        if (bleManager == null) return;
        String commandString = btn_search.getText().toString();
        // Starting a scan first drops any current connection, stops a running discovery and
        // empties the list. It then scans for 15 * 1000 = 15000 ms, and the button label changes
        // to the stop text.
        if (!search) {
            bleManager.disConnectDevice();
            if (bleManager.isDiscovery()) {
                bleManager.stopDiscoveryDevice();
            }
            if(lvDevicesAdapter!=null){
                lvDevicesAdapter.clear();
            }
            bleManager.startDiscoveryDevice(onDeviceSearchListener, 15 * 1000);
            search = true;
            btn_search.setText(getResources().getString(R.string.system_bluetooth_stop_txt));
        } else {
            // Stopping only ends discovery and restores the search label; devices already found
            // stay in the list.
            if (bleManager.isDiscovery()) {
                bleManager.stopDiscoveryDevice();
            }
            btn_search.setText(getResources().getString(R.string.system_bluetooth_search_txt));
            search = false;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initBLEBroadcastReceiver, so broadcasts stop
        // reaching the receiver after the activity is destroyed.
        unregisterReceiver(bleBroadcastReceiver);
    }
}
