/*
 * Adapter that shows each Bluetooth device in its list as one row with its name and address,
 * reusing row views through a holder stored in the view's tag.
 */
package com.zenledex.hystagelight.UILevel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

import java.util.List;

 /**
  * 蓝牙设备ListView的数据适配器
  */
	
public class System_Bluetooth_DeviceList_Adapter extends BaseAdapter{
	
		private LayoutInflater mInflater;
		private List<BluetoothDevice> deviceList;
		
		public System_Bluetooth_DeviceList_Adapter(Context context,List<BluetoothDevice> deviceList) {
			mInflater = LayoutInflater.from(context);
			this.deviceList = deviceList;
		}
		
		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to show
		 * the new data.
		 */
		public void setDeviceList(List<BluetoothDevice> deviceList) {
			this.deviceList = deviceList;
		}

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell devices apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// saved in its tag gives its TextView without another lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.system_bluetooth_devicelist_adapter_item, null);
				holder = new ViewHolder();
				holder.deviceNameAddress = (TextView)convertView.findViewById(R.id.deviceNameAddrList);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The text is the name, a space, then the address; a device with no name shows "null"
			// before its address.
			String strName=deviceList.get(position).getName()+" "+deviceList.get(position).getAddress();
			holder.deviceNameAddress.setText(strName);
			return convertView;
		}
		
		public final class ViewHolder {
			public TextView deviceNameAddress; 
		}

}
