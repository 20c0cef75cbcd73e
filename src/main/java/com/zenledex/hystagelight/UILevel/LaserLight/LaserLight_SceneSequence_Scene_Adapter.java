/*
 * Lists FileMessage names using the same row layout as the scene file list, binding only each
 * entry's name. Inflated rows are reused through a ViewHolder stored in the view's tag.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.FileMessage;
import com.zenledex.hystagelight.R;

import java.util.List;

public class LaserLight_SceneSequence_Scene_Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<FileMessage> fileMessageList;

    /**
     * The context is used only to obtain the inflater and is not kept.
     */
    public LaserLight_SceneSequence_Scene_Adapter(Context context,List<FileMessage> fileMessageList) {

        this.mInflater = LayoutInflater.from(context);
        // The list is kept by reference, and getCount and getItem read it directly.
        this.fileMessageList= fileMessageList;
    }

    @Override
    public int getCount() {
        return fileMessageList.size();
    }

    @Override
    public Object getItem(int i) {
        return fileMessageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when no recycled view is passed in. Otherwise the holder saved
        // in its tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.laserlight_scenesequence_file_adapter_item, null);
            holder = new ViewHolder();
            holder.fileNameTxt = (TextView) convertView
                    .findViewById(R.id.fileNameTxt);
            holder.insertSceneFileBtn = (ImageButton) convertView
                    .findViewById(R.id.insertSceneFile);
            // Storing the holder lets later binds skip the findViewById lookups.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        //对holder的判断处理

        holder.insertSceneFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 可重用性约束，因为convertView有可能之前使用过造成holder有值，所以需要重新赋值。
        holder.fileNameTxt.setText(fileMessageList.get(position).fileName);

        return convertView;

    }

    /**
     * Caches the two child views of one row.
     */
    public final class ViewHolder {
        public TextView fileNameTxt;
        public ImageButton insertSceneFileBtn;
    }
}
