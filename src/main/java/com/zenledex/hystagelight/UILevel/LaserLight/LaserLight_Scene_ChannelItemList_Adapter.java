/*
 * Lists the items of a channel, showing each item's name, its current value in parentheses and its
 * min-max range. The row at the selectItem position gets the highlight background. The selection
 * lives only in this adapter. setSelectItem and updateData do not redraw, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.ChannelItem;
import com.zenledex.hystagelight.R;

import java.util.List;

public class LaserLight_Scene_ChannelItemList_Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<ChannelItem> channelItemList;
    /**
     * Starts at 0, so the first row is highlighted until the caller changes it. An index outside
     * the list highlights no row.
     */
    private int selectItem = 0;
    public  LaserLight_Scene_ChannelItemList_Adapter(Context context,List<ChannelItem> channelItemList){
        this.context=context;
        this.mInflater=LayoutInflater.from(context);
        this.channelItemList=channelItemList;
    }

    @Override
    public int getCount() {
        return channelItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return channelItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Replaces the list reference that getView and getDataList read.
     */
    public void updateData(List<ChannelItem> channelItemList){
        this.channelItemList=channelItemList;
    }

    public void setSelectItem(int index){
        this.selectItem=index;
    }
    public int getSelectItem(){
        return this.selectItem;
    }
    /**
     * Returns the live list, so changes made through it show on the next redraw.
     */
    public List<ChannelItem> getDataList(){
        return this.channelItemList;
    }

    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.laserlight_scene_channelitemlist_adapter_item, null);
            holder = new ViewHolder();
            holder.channelItemName = (TextView)convertView
                    .findViewById(R.id.channelItemName);
            holder.channelItemValue = (TextView)convertView
                    .findViewById(R.id.channelItemValue);
            holder.valueRange = (TextView)convertView
                    .findViewById(R.id.valueRange);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        //对holder的判断处理

        if(index == selectItem){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.laserlight_sence_channelitemlist_item_selectbg));
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.laserlight_sence_channelitemlist_item_unselectbg));
        }
        // 可重用性约束，因为convertView有可能之前使用过造成holder有值，所以需要重新赋值。
        holder.channelItemName.setText(channelItemList.get(index).name);
        // A value of 128 is shown as "(128)".
        holder.channelItemValue.setText("("+String.valueOf(channelItemList.get(index).value)+")");
        int mValueRangeMin =  channelItemList.get(index).minValue;
        int mValueRangeMax = channelItemList.get(index).maxValue;
        // A min of 0 and a max of 255 are shown as "(0-255)".
        holder.valueRange.setText("("+mValueRangeMin+"-"+mValueRangeMax+")");

        return convertView;
    }

    /**
     * Caches the three text views of one row.
     */
    public final class ViewHolder {
        public TextView channelItemName;
        public TextView channelItemValue;
        public TextView valueRange;
    }
}
