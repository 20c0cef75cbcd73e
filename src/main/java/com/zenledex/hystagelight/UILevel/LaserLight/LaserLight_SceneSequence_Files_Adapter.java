/*
 * Lists file entries for a scene sequence screen and shows each entry's name next to an add
 * button. The button is enabled with the add icon only for entries that are files whose path ends
 * with the scene-file suffix from SceneFilesManager. Pressing it passes the row position to the
 * IAddSceneItem callback given at construction. Rows reuse inflated views through a ViewHolder
 * kept in each view's tag.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.SceneFilesManager;
import com.zenledex.hystagelight.ModelLevel.FileMessage;
import com.zenledex.hystagelight.R;

import java.util.List;

public class LaserLight_SceneSequence_Files_Adapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<FileMessage> fileMessageList;
    private Context mContext;

    private IAddSceneItem iAddSceneItem;

    /**
     * Receives the list position of the row whose add button was pressed. The receiver can map it
     * back to the entry with getItem on the same list.
     */
    public interface IAddSceneItem{
        public void addSceneItem(int index);
    }

    /**
     * The list is kept by reference, so the rows reflect whatever the caller's list holds when the
     * adapter next redraws.
     */
    public LaserLight_SceneSequence_Files_Adapter(Context context, List<FileMessage> fileMessageList,IAddSceneItem iAddSceneItem) {
        this.mContext=context;
        this.mInflater = LayoutInflater.from(context);
        this.fileMessageList= fileMessageList;
        this.iAddSceneItem=iAddSceneItem;
    }

    @Override
    public int getCount() {
        return fileMessageList.size();
    }

    @Override
    public FileMessage getItem(int i) {
        return fileMessageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is recycled. Because a recycled view arrives with its
        // earlier holder, every branch below sets both the enabled state and the icon again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.laserlight_scenesequence_file_adapter_item, null);
            holder = new ViewHolder();
            holder.fileNameTxt = (TextView) convertView
                    .findViewById(R.id.fileNameTxt);
            holder.insertSceneFileBtn = (ImageButton) convertView
                    .findViewById(R.id.insertSceneFile);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        //对holder的判断处理
        if(fileMessageList.get(index).isFile){
            // A file named with the scene suffix gets the enabled add icon; any other file gets a
            // disabled button with a different icon.
            if(fileMessageList.get(index).filePath.endsWith(SceneFilesManager.getSenceFileSuffixName())){
                holder.insertSceneFileBtn.setEnabled(true);
                holder.insertSceneFileBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add));
            }else{
                holder.insertSceneFileBtn.setEnabled(false);
                holder.insertSceneFileBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newfilebtnbg));
            }
            // The listener captures this call's final index. Setting it on every bind replaces the
            // one a recycled view still held for its old position.
            holder.insertSceneFileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iAddSceneItem.addSceneItem(index);
                }
            });
        }else{
            // Non-file entries get a disabled button with the open icon. Context.getDrawable is
            // used here, which needs API level 21 or higher.
            holder.insertSceneFileBtn.setEnabled(false);
            holder.insertSceneFileBtn.setImageDrawable(mContext.getDrawable(R.drawable.openfilebtnbg));
        }

        // 可重用性约束，因为convertView有可能之前使用过造成holder有值，所以需要重新赋值。
        holder.fileNameTxt.setText(fileMessageList.get(index).fileName);

        return convertView;

    }

    public final class ViewHolder {
        public TextView fileNameTxt;
        public ImageButton insertSceneFileBtn;
    }
}
