/*
 * Scans for nearby Bluetooth devices and returns the one the user taps to the calling activity.
 * Two broadcast receivers feed the scan: one appends each found device to the shared list and
 * refreshes the adapter, and the other marks the end of discovery. A worker starts discovery and
 * then polls _discoveryFinished. The dismiss listener, the end-of-discovery receiver and onDestroy
 * each set that flag, and whichever runs first also clears the registration state.
 */
package com.zenledex.hystagelight.UILevel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenledex.hystagelight.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙搜索的Acitivity
 */
public class System_Bluetooth_Discovery_Activity extends Activity implements View.OnClickListener{
	
		private Handler _handler = new Handler();
		private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();
		/**
		 * Volatile because the worker loop reads it while callbacks set it to true.
		 */
		private volatile boolean _discoveryFinished;
		/**
		 * Tracks whether both receivers are still registered, so only one of onDestroy and the
		 * end-of-discovery receiver unregisters them.
		 */
		private boolean _receiversRegistered;
		private ListView lv_bluetoothDeviceList;
		private ImageView img_goBack;
		private System_Bluetooth_DeviceList_Adapter deviceList_adapter;
		private List<BluetoothDevice>_devices = new ArrayList<BluetoothDevice>();
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.system_bluetooth_discovery);
			lv_bluetoothDeviceList=(ListView)findViewById(R.id.lv_bluetoothDeviceList);
			img_goBack=(ImageView)findViewById(R.id.img_goBack);
			// With Bluetooth off the screen closes before any receiver is registered, so
			// _receiversRegistered stays false and onDestroy unregisters nothing.
			if (!_bluetooth.isEnabled()) {//蓝牙未开启时直接返回
				finish();
				this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				return;
			}
			deviceList_adapter=new System_Bluetooth_DeviceList_Adapter(this,_devices);
			lv_bluetoothDeviceList.setAdapter(deviceList_adapter);
			lv_bluetoothDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped device is returned with RESULT_OK under
					// BluetoothDevice.EXTRA_DEVICE; the caller reads it from the result intent.
					BluetoothDevice device=_devices.get(position);
					Intent intent = new Intent(System_Bluetooth_Discovery_Activity.this, System_Bluetooth_Main_Activity.class);
					Bundle bundle=new Bundle();
					bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
					System_Bluetooth_Discovery_Activity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
			
			/* Register for broadcasts when discovery has finished */
	        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	        registerReceiver(_discoveryReceiver, filter);
	        /* Register for broadcasts when a device is discovered*/
	        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	        registerReceiver(_foundReceiver, filter);
	        _receiversRegistered = true;
	        // The worker is passed together with the handler, the scanning text and a dismiss
	        // listener.
	        System_Bluetooth_SamplesUtils.indeterminate(this, _handler, "Scanning...", _discoveryWorkder, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Cancels once if the adapter is still discovering; cancelDiscovery is asynchronous.
					if (_bluetooth.isDiscovering()) {//取消仍在进行的搜索
						_bluetooth.cancelDiscovery();
					}
					_discoveryFinished = true;
				}
			}, true);
	        img_goBack.setOnClickListener(this);
		}
		
		
		private Runnable _discoveryWorkder = new Runnable() {
			public void run() {
				// startDiscovery returns at once, so the loop polls every 100 ms until
				// _discoveryFinished is set; an interrupt is ignored and polling goes on.
				_bluetooth.startDiscovery();//启动异步搜索
				while (!(_discoveryFinished)) {
					try {
						Thread.sleep(100);//等待搜索结束
					} catch (InterruptedException e) {
					}
				}
			}
		};
		
		private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);//获取Device信息
				// A device not yet listed is appended (equality compares addresses), and the list
				// is refreshed right away.
				if (!_devices.contains(device))
					_devices.add(device);//添加信息
				deviceList_adapter.notifyDataSetChanged();//刷新界面
			}
		};
		
		private BroadcastReceiver _discoveryReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Both receivers are unregistered here, once discovery finishes, or in onDestroy.
				unregisterReceiver(_foundReceiver);
				unregisterReceiver(this);
				_receiversRegistered = false;
				_discoveryFinished = true;
			}
		};

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Closed before discovery finished: cancel it, unregister both receivers and end the worker.
			if (_receiversRegistered) {
				_bluetooth.cancelDiscovery();
				unregisterReceiver(_foundReceiver);
				unregisterReceiver(_discoveryReceiver);
				_receiversRegistered = false;
				_discoveryFinished = true;
			}
		}


		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.img_goBack:
					finish();
					this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
			}
		}

	}
