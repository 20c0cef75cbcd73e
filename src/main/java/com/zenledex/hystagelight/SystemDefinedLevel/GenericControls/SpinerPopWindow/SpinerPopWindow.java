/*
 * Shows the items of a caller-supplied list as rows of a ListView inside a popup window. The
 * constructor inflates the popup layout, sizes the window to its content and hooks the caller's
 * click listener to the list view. Picks are therefore reported by position straight to that
 * listener. Each row shows its item's toString text.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.SpinerPopWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

import java.util.List;

public class SpinerPopWindow<T> extends PopupWindow {
	private LayoutInflater inflater;
	private ListView mListView;
	private List<T> list;
	private MyAdapter mAdapter;
	public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
		super(context);
		inflater = LayoutInflater.from(context);
		
		// The list is stored, not copied, so rows reflect the caller's current contents; it must
		// be non-null once the list view asks for a count.
		this.list = list;
		
		init(clickListener);
	}
	/**
	 * 初始化
	 * @param clickListener 点击监听
	 */
	private void init(AdapterView.OnItemClickListener clickListener) {
		View view = inflater.inflate(R.layout.system_spinerpopwindow_listview,	null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter = new MyAdapter());
		mListView.setOnItemClickListener(clickListener);
	}
	
	private class ViewHolder{
		private TextView tvName;
	}
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// A row is inflated only when no recycled view is offered; a recycled row reuses the
			// ViewHolder kept in its tag and skips findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.system_spinerpowspiner_listview_item, null);
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tvName.setText(getItem(position).toString());
			return convertView;
		}		
	}
}
