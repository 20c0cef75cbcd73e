/*
 * Lists the phone's bonded Bluetooth devices and connects to the one the user taps, using the
 * manager taken from CommHandleManager. A tap goes to connectBluetooth, which shows the shared
 * loading dialog and asks the manager to connect. The outcome comes back as broadcasts with the
 * five action strings. One receiver handles those broadcasts with toasts, cancels the dialog, and
 * finishes the activity once the version read succeeds. The same receiver also collects devices
 * from system discovery broadcasts and merges them into the list when discovery ends. A separate
 * discovery activity, started for a result, can return one device, which is moved to the top of
 * the list.
 */
package com.zenledex.hystagelight.UILevel;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.CommunicationLevel.Bluetooth.BluetoothClientManager;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙连接主界面
 */
public class System_Bluetooth_Main_Activity extends Activity implements View.OnClickListener {
    private Button set_button;
    private Button search_button;
    private ListView comm_listview_devicelist;
    private ImageView img_goBack;

    /**
     * Built over bluetoothDeviceList; each change to that list is followed by
     * notifyDataSetChanged, and after discovery also by setDeviceList.
     */
    private System_Bluetooth_DeviceList_Adapter systemBluetooth_Adapter_BondeDeviceList;
    private BluetoothClientManager bluetoothClientManager;

    /**
     * Static, so it is shared by all instances and replaced on every onCreate; connectBluetooth
     * and the receiver both use it.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Keyed by device name, so two devices with the same name keep only the last one put, and
     * devices without a name are never stored; it is never cleared.
     */
    private  Map<String, BluetoothDevice> boothMap = new HashMap<String, BluetoothDevice>();
    /**
     * Backs the list rows: filled from bonded devices, given the discovery result at index 0, and
     * extended from boothMap when discovery finishes.
     */
    private List<BluetoothDevice> bluetoothDeviceList = new ArrayList<>();

    /**
     * Actions the receiver below listens for; each of the five gets its own branch there.
     */
    public static final String BLUETOOTH_CONNECTDEVICE_SUCCESS = "bluetooth.connectdevice.success";
    public static final String BLUETOOTH_CONNECTDEVICE_NOTSAMEDEVICE = "bluetooth.connectdevice.notsamedevice";
    public static final String BLUETOOTH_CONNECTDEVICE_FAILURE = "bluetooth.connectdevice.failure";
    public static final String CONNECTDEVICE_GETVERSION_SUCCESS = "connectdevice.getversion.success";
    public static final String CONNECTDEVICE_GETVERSION_FAILURE = "connectdevice.getversion.failure";

    /**
     * Request code matched in onActivityResult for the result of the discovery activity.
     */
    private static final int REQUEST_DISCOVERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_bluetooth_main_activity);

        set_button = (Button) findViewById(R.id.set_button);
        search_button = (Button) findViewById(R.id.search_button);
        comm_listview_devicelist = (ListView) findViewById(R.id.comm_listview_devicelist);
        img_goBack = (ImageView) findViewById(R.id.img_goBack);

        bluetoothClientManager = CommHandleManager.getInstance(System_Bluetooth_Main_Activity.this, null).getBluetoothClientManager();

        // Without a manager no bonded devices are read, the list gets no adapter and neither the
        // two buttons nor list taps get a listener.
        if(bluetoothClientManager != null) {
            // Runs before the adapter is built so the first layout already shows the bonded
            // devices.
            getBondedBluetoothDevices();
            systemBluetooth_Adapter_BondeDeviceList = new System_Bluetooth_DeviceList_Adapter(System_Bluetooth_Main_Activity.this,  bluetoothDeviceList);
            comm_listview_devicelist.setAdapter(systemBluetooth_Adapter_BondeDeviceList);

            set_button.setOnClickListener(set_button_Chick);
            search_button.setOnClickListener(search_button_Chick);
            comm_listview_devicelist.setOnItemClickListener(comm_listview_devicelist_itemchick);
        }

        // The back button gets its listener even when the manager is null.
        img_goBack.setOnClickListener(this);

        // 初始化等待提示框
        loadingDialog = LoadingDialog.createDialog(System_Bluetooth_Main_Activity.this);

        //register broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLUETOOTH_CONNECTDEVICE_SUCCESS);
        filter.addAction(BLUETOOTH_CONNECTDEVICE_FAILURE);
        filter.addAction(BLUETOOTH_CONNECTDEVICE_NOTSAMEDEVICE);
        filter.addAction(CONNECTDEVICE_GETVERSION_SUCCESS);
        filter.addAction(CONNECTDEVICE_GETVERSION_FAILURE);

        // 搜索指定的通知
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // A single receiver covers both the connection actions above and the system discovery
        // actions; it is unregistered in onDestroy.
        registerReceiver(connectDeviceBroadcastReceiver, filter);

        // Android M Permission check
        checkBluetoothPermission();
    }

    /**
     * 获取蓝牙已经配对的设备
     */
    private void getBondedBluetoothDevices(){
        // Cleared first so that calling this again does not add each device twice.
        bluetoothDeviceList.clear();

        for(BluetoothDevice device : bluetoothClientManager.getBondedDevices()){
            bluetoothDeviceList.add(device);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    // Android M Permission for Bluetooth
    private void checkBluetoothPermission() {
        // Fine location is requested only on API 23 and up, with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android M Permission check
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant results are not examined, so the screen behaves the same whether the
        // permission is granted or refused.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private AdapterView.OnItemClickListener comm_listview_devicelist_itemchick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
            connectBluetooth(position);
        }

    };

    /**
     * 连接蓝牙
     */
    private void connectBluetooth(int position) {
        // Example: while the state equals STATE_CONNECTING, tapping any row shows the dialog
        // naming the device already in progress and starts no second connection.
        int blueConnectState = bluetoothClientManager.getConnectState();
        BluetoothDevice device;
        boolean needConnect;
        // 状态为1时沿用当前设备，不再发起连接
        if(blueConnectState != BluetoothClientManager.STATE_CONNECTING){
            // Row positions match indexes of bluetoothDeviceList, because the adapter was built
            // over that list.
            device = bluetoothDeviceList.get(position);
            needConnect = true;
        }else{
            device = bluetoothClientManager.getDevice();
            needConnect = false;
        }

        // 显示正在连接的设备
        loadingDialog.setMessage(getString(R.string.system_bluetooth_connect_title) + " " + device.getName() + " ……");

        // 判断进度是否显示
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        if(needConnect) {
            // Returns at once; success or failure arrives later as one of the broadcasts handled
            // by the receiver.
            bluetoothClientManager.connect(device);
        }
    }

    private View.OnClickListener set_button_Chick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the system Bluetooth settings; bonded devices are read only in onCreate, so
            // pairings made there show up only on a new onCreate.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    };

    private View.OnClickListener search_button_Chick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(System_Bluetooth_Main_Activity.this, System_Bluetooth_Discovery_Activity.class), REQUEST_DISCOVERY);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DISCOVERY:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // With Bluetooth off, a toast is shown and the list is left unchanged.
                        if (!bluetoothClientManager.isEnabled()) {
                            Toast.makeText(System_Bluetooth_Main_Activity.this, getString(R.string.system_bluetooth_open_txt), Toast.LENGTH_SHORT).show();
                            break;
                        }

                        BluetoothDevice device = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        // Removes every entry equal to the returned device, then inserts it at
                        // index 0 so it appears once and first; for example, list [A, B, C] with B
                        // returned becomes [B, A, C].
                        Iterator<BluetoothDevice> it = bluetoothDeviceList.iterator();
                        while (it.hasNext()) {
                            BluetoothDevice listDevice = it.next();
                            if (listDevice.equals(device)) {
                                it.remove();
                            }
                        }
                        bluetoothDeviceList.add(0, device);
                        systemBluetooth_Adapter_BondeDeviceList.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver connectDeviceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BLUETOOTH_CONNECTDEVICE_SUCCESS)){
                // On link success the dialog stays open; it is cancelled only by the version
                // success or failure branches.
                showInfoPrompt(getString(R.string.system_bluetooth_connect_success_txt));
            }else if(intent.getAction().equals(BLUETOOTH_CONNECTDEVICE_NOTSAMEDEVICE)){
                if((loadingDialog != null) && loadingDialog.isShowing()){
                    // 隐藏加载框
                    loadingDialog.cancel();
                }
                showInfoPrompt(getString(R.string.system_bluetooth_connect_notsamedevice_txt));
            }else if(intent.getAction().equals(BLUETOOTH_CONNECTDEVICE_FAILURE)){
                if((loadingDialog != null) && loadingDialog.isShowing()){
                    // 隐藏加载框
                    loadingDialog.cancel();
                }
                showInfoPrompt(getString(R.string.system_bluetooth_connect_failure_txt));
            }else if(intent.getAction().equals(CONNECTDEVICE_GETVERSION_SUCCESS)){
                // 提示连接成功
                showInfoPrompt(getString(R.string.system_device_connect_success_txt));

                if((loadingDialog != null) && loadingDialog.isShowing()){
                    // 隐藏加载框
                    loadingDialog.cancel();
                }

                // 成功返回
                System_Bluetooth_Main_Activity.this.finish();
            }else if(intent.getAction().equals(CONNECTDEVICE_GETVERSION_FAILURE)){
                if((loadingDialog != null) && loadingDialog.isShowing()){
                    // 隐藏加载框
                    loadingDialog.cancel();
                }
                showInfoPrompt(getString(R.string.system_device_connect_failure_txt));
            }else{
                // 判断进度是否显示
                if (!loadingDialog.isShowing()) {
                    loadingDialog.setMessage("Loading……");
                    loadingDialog.show();
                }

                String action = intent.getAction();
                // Bonded devices are put into the map again on each discovery broadcast, so they
                // always take part in the merge.
                for(BluetoothDevice device : bluetoothClientManager.getBondedDevices()) {
                    if(device.getName() == null)
                        continue;
                    boothMap.put(device.getName(), device);
                }
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.i("DEVICE_ADDR",bluetoothDevice.getAddress());
                    // A found device without a name is logged by address only and then dropped.
                    if(bluetoothDevice.getName() == null)
                        return;
                    Log.i("DEVICE_NAME",bluetoothDevice.getName());
                    boothMap.put(bluetoothDevice.getName(), bluetoothDevice);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                    // Adds each map value that the list does not already contain by equals; for
                    // example, list [A] and map {A, C} give [A, C].
                    for (String key : boothMap.keySet()) {
                        if(!bluetoothDeviceList.contains(boothMap.get(key))) /*this device is not in listview*/
                            bluetoothDeviceList.add(boothMap.get(key));
                    }

                    systemBluetooth_Adapter_BondeDeviceList.setDeviceList(bluetoothDeviceList);
                    systemBluetooth_Adapter_BondeDeviceList.notifyDataSetChanged();
                    // Ends the "Loading……" dialog shown for the discovery broadcasts.
                    loadingDialog.cancel();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(connectDeviceBroadcastReceiver);
    }

    // button click event.
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.img_goBack){
            // 退出返回主界面
            this.finish();
            // Applies a slide animation as the screen closes.
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * 显示提示信息
     *
     * @param strMsg
     */
    private void showInfoPrompt(String strMsg) {
        Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
    }
}
