/*
 * Fills a ListView with one row per FileMessage, showing a file or folder icon and the file name.
 * Each row has a full-width left pane and a right pane of fixed pixel width given to the
 * constructor. Row views are recycled through a ViewHolder stored in the view's tag. A tap on the
 * right pane is passed to the listener set by setOnRightItemClickListener, together with the row
 * position.
 */
package com.zenledex.hystagelight.UILevel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.FileMessage;
import com.zenledex.hystagelight.R;

import java.util.List;

public class System_File_Adapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<FileMessage> fileMessageList;
    //右侧按钮的宽度px
    private int mRightWidth = 0;
    private onRightItemClickListener mListener = null;
    //定义一个接口
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public System_File_Adapter(Context context, List<FileMessage> fileMessages,
                               int rightWidth){
        this.mContext=context;
        this.mInflater= LayoutInflater.from(context);
        this.fileMessageList=fileMessages;
        this.mRightWidth=rightWidth;
    }

    @Override
    public int getCount() {
        // The list must be non-null; unlike the guide-page adapter there is no null check, so a
        // null list throws here.
        return fileMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the reference is swapped, so the caller must still call notifyDataSetChanged before the
     * list shows the new data.
     */
    public void updateDataList(List<FileMessage> filemessages){
        this.fileMessageList=filemessages;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise its cached child
        // views are read back from the tag set at creation.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.system_files_adapter_item, null);
            holder = new ViewHolder();
            holder.fileIcon=(ImageView)convertView.findViewById(R.id.system_fileselect_icon);
            holder.fileNameTxt = (TextView)convertView.findViewById(R.id.fileNameTxt);
            holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // isFile picks the newfilebtnbg icon; any other entry gets openfilebtnbg.
        if(fileMessageList.get(position).isFile){
            holder.fileIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newfilebtnbg));
        }else{
            holder.fileIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.openfilebtnbg));
        }

        // Layout params are reapplied on every bind, so the right pane always gets the width
        // passed to the constructor, for example 200 px, and the left pane fills the row.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(leftParams);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(rightParams);

        // A new listener is set on each bind so that a recycled row reports its current position,
        // not the position it was first built for; nothing is sent when no listener is set.
        holder.item_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
        holder.fileNameTxt.setText(fileMessageList.get(position).fileName);
        return  convertView;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    public final class ViewHolder {
        public ImageView fileIcon;
        public TextView fileNameTxt;
        RelativeLayout item_left;
        RelativeLayout item_right;
    }
}
