/*
 * Lists file names with one check box per row. At most one row appears checked: the one whose
 * position equals selectedIndex. The hosting screen sets this index from taps and reads it back to
 * know which file to act on.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

import java.util.ArrayList;
import java.util.List;

public class LaserLight_SendFile_Adapter extends BaseAdapter
{
    private List<String> fileList;
    private LayoutInflater mInflater;
    private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
    /**
     * The value -1 means no file is chosen. updateDataList resets it to -1, so a new list never
     * starts with an old choice.
     */
    private int selectedIndex = -1;     //当前点击选中的文件

    //Adapter构造函数
    public LaserLight_SendFile_Adapter(Context context,  List<String> fileList)
    {
        this.fileList = fileList ;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return fileList.size();
    }

    @Override
    public String getItem(int position)
    {
        return fileList.get(position);
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

    // 更新Adapter中的数据源
    public void updateDataList(List<String> newDataList)
    {
        // Only swaps the reference, so callers still need to call notifyDataSetChanged.
        fileList = newDataList;
        selectedIndex = -1;
    }

    // 类的显示控件
    public final class ViewHolder
    {
        public CheckBox isChecked_chk;
        public TextView fileName_tv;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        //第一步：装载组件
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.laserlight_updownloadfile_adapter_item, null);
            holder.isChecked_chk = (CheckBox) convertView.findViewById(R.id.chk_upDownLoadFile);
            holder.fileName_tv = (TextView) convertView.findViewById(R.id.fileName_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        //第二步：填充数据。
        holder.isChecked_chk.setClickable(false);

        // The check state is set on every bind because recycled rows keep their old state. For
        // example, with selectedIndex 2 only row 2 shows as checked.
        if (position == selectedIndex)
        {
            holder.isChecked_chk.setChecked(true);
        }
        else
        {
            holder.isChecked_chk.setChecked(false);
        }

        holder.fileName_tv.setText(fileList.get(position));

        // Adds the row's check box only while fewer boxes are stored than there are file names, so
        // the stored list stops growing at the file count.
        if (checkBoxList.size() < fileList.size())
        {
            checkBoxList.add(holder.isChecked_chk);
        }

        return convertView;
    }




}
