/*
 * Lists channels, showing each channel's name and a 1-based label with its value. The row at the
 * selectItem position gets the highlight background. Selection and data changes are stored only in
 * the adapter and need notifyDataSetChanged to appear.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.Channel;
import com.zenledex.hystagelight.R;

import java.util.List;

public class LaserLight_Scene_ChannelList_Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Channel> channelList;
    /**
     * Starts at 0, so the first channel is highlighted by default. The index is not range-checked,
     * and a value past the end highlights no row.
     */
    private int selectItem = 0;

    public LaserLight_Scene_ChannelList_Adapter(Context context, List<Channel> channelList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int i) {
        return channelList.get(i);
    }

    public void setSelectItem(int index) {
        this.selectItem = index;
    }

    public int getSelectItem() {
        return this.selectItem;
    }

    /**
     * Returns the live list rather than a copy made here.
     */
    public List<Channel> getDataList(){
        return this.channelList;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Swaps the list reference. The next redraw reads the new list.
     */
    public void updateData(List<Channel> channelList ){
        this.channelList=channelList;
    }

    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.laserlight_scene_channellist_adapter_item, null);
            holder = new ViewHolder();
            holder.channelName = (TextView) convertView
                    .findViewById(R.id.channelName);
            holder.channelValue = (TextView) convertView
                    .findViewById(R.id.channelValue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //对holder的判断处理
        if (index == selectItem) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.laserlight_sence_channellist_item_selectbg));

        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.laserlight_sence_channellist_item_unselectbg));
        }
        // 可重用性约束，因为convertView有可能之前使用过造成holder有值，所以需要重新赋值。
        holder.channelName.setText(channelList.get(index).channelName);
        // The number shown is the position plus one. Row 0 with value 12 reads "Channel 1：(12)",
        // using the full-width colon that the string contains.
        holder.channelValue.setText("Channel "+(index+1) + "："+ "(" + String.valueOf(channelList.get(index).channelValue) + ")");
        return convertView;
    }

    /**
     * Caches the two text views of one row.
     */
    public final class ViewHolder {
        public TextView channelName;
        public TextView channelValue;
    }
}
