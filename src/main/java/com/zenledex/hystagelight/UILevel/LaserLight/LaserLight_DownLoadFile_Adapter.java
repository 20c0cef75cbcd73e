/*
 * Lists files with a check box each and downloads the checked, still-enabled ones from a server
 * one at a time, colouring each row by its progress. downLoadFiles starts a Timer whose task runs
 * every two seconds. When no download is running, the task looks for the next checked file from
 * downLoadFileIndex and posts a message to downLoadFileHandler, which calls downLoadFile on the
 * handler's thread. The HTTP callbacks record the result (-1 on failure, 100 on success), advance
 * downLoadFileIndex and clear isDownLoadingFile, so the next tick picks the following file. When
 * none is left, the task reports finish through ITaskState and cancels itself and its timer.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenledex.hystagelight.ModelLevel.ITaskState;
import com.zenledex.hystagelight.ModelLevel.TaskState;
import com.zenledex.hystagelight.ModelLevel.UpDownLoadFileBaseItem;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 下载服务端预定义图案文件适配器
 */
public class LaserLight_DownLoadFile_Adapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<UpDownLoadFileBaseItem> fileList;
    /**
     * When true the list is in single-choice mode: getView makes check boxes unclickable and
     * attaches no listener, so the adapter itself never changes an item's checked state.
     */
    private boolean radio = false;
    private Context mContext;
    public boolean getRadio() {
        return radio;
    }
    public void setRadio(boolean radio) {
        this.radio = radio;
    }
    private boolean isChecked ;
    private DownLoadFilesTask downLoadFilesTask;
    private Timer downLoadFilesTimer;
    private AsyncHttpClient client;
    /**
     * Set by the timer task when it hands a file to the handler and cleared by each outcome of
     * downLoadFile; while true, ticks skip the scan so only one request runs at a time.
     */
    private boolean isDownLoadingFile=false;
    /**
     * Position of the file now downloading, or where the next scan begins; callbacks write results
     * to this index rather than to the position passed to downLoadFile, and it returns to 0 when a
     * batch finishes.
     */
    private int downLoadFileIndex =0;
    /**
     * Time of the last progress repaint; reset to 0 for each file, so the first onProgress call of
     * every download always repaints.
     */
    private long lastUpdateTime=0;
    /**
     * In milliseconds, used both as the timer period and as the progress repaint throttle.
     */
    private final int UPDATE_PROGRESS_TIME=2000;
    /**
     * Equals 0, the default what of a new Message, which is how the untagged message sent by the
     * timer task lands in this case.
     */
    private final int DOWNLOADFILE_START=0x00;
    private final int DOWNLOADFILES_FINISH=0x01;
    private ITaskState iTaskState;
    private int screenWidth;
    private int itemHeight;
    /**
     * Bar image for the row mid-download, rebuilt in onProgress; getView uses it for any row whose
     * progress is not 0, 100 or -1.
     */
    private Drawable progressDrawable;
    private Drawable itemNormalColor;
    private Drawable itemFailureColor;
    private float progressTxtSize;
    /**
     * Carries work from the timer thread to the thread that built the adapter, where requests are
     * started and the list is refreshed.
     */
    private Handler downLoadFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOADFILE_START:
                    Bundle bundle=msg.getData();
                    String url=bundle.getString("url");
                    downLoadFile(url,downLoadFileIndex);
                    break;
                case DOWNLOADFILES_FINISH:
                    iTaskState.returnTaskState(ITaskState.finish);
                    notifyDataSetChanged();
                    Toast.makeText(mContext,"finish",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    public LaserLight_DownLoadFile_Adapter(Context context,ITaskState iTaskState,List<UpDownLoadFileBaseItem> fileList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.fileList = fileList;
        WindowManager window=(WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        this.iTaskState=iTaskState;
        // Screen width and item height size the progress bitmap so it fills a whole row.
        screenWidth=window.getDefaultDisplay().getWidth();
        itemHeight=(int)context.getResources().getDimension(R.dimen.laserlight_updownloadfiles_itemheight);
        itemNormalColor=mContext.getResources().getDrawable(R.drawable.laserlight_updownloadfiles_itemnormalbg);
        itemFailureColor=mContext.getResources().getDrawable(R.drawable.laserlight_updownloadfiles_itemfailurebg);
        progressTxtSize=mContext.getResources().getDimension(R.dimen.laserlight_updownloadfiles_progresstxtsize);
    }

    public void updateData(List<UpDownLoadFileBaseItem> fileList) {
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public void add(UpDownLoadFileBaseItem item) {
        fileList.add(item);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.laserlight_updownloadfile_adapter_item, null);
            viewHolder.ll_itemLayout=(LinearLayout) convertView.findViewById(R.id.ll_itemLayout);
            viewHolder.chk_isChecked = (CheckBox) convertView.findViewById(R.id.chk_upDownLoadFile);
            viewHolder.tv_fileName = (TextView) convertView.findViewById(R.id.fileName_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cleared before setChecked so a recycled view's old listener, still bound to its former
        // position, does not write this row's state into another item.
        viewHolder.chk_isChecked.setOnCheckedChangeListener(null);
        viewHolder.chk_isChecked.setChecked(fileList.get(position).getIsChecked());
        viewHolder.chk_isChecked.setEnabled(fileList.get(position).getEnabled());
        viewHolder.tv_fileName.setText(fileList.get(position).getFileName());
        if(radio){
            viewHolder.chk_isChecked.setClickable(false);//单选
        }else {
            if (fileList.get(position).getEnabled()) {
                // Only enabled rows get a listener, so rows disabled after a successful download
                // keep their checked state.
                viewHolder.chk_isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        fileList.get(position).setChecked(isChecked);
                    }
                });
            }
        }
        // 100 means done, -1 means failed, and 0 shows the untouched background; anything else is
        // drawn as a bar.
        float progress=fileList.get(position).getProgress();
        if (progress==100){
            viewHolder.ll_itemLayout.setBackground(itemNormalColor);
        }else if(progress==0){
            viewHolder.ll_itemLayout.setBackground(mContext.getResources().getDrawable(R.drawable.system_btn_chick_bg_00));
        }else if(progress==-1){
            viewHolder.ll_itemLayout.setBackground(itemFailureColor);
        }else {
            viewHolder.ll_itemLayout.setBackground(progressDrawable);
        }
        return convertView;
    }

    public final class ViewHolder {
        public LinearLayout ll_itemLayout;
        public CheckBox chk_isChecked;
        public TextView tv_fileName;
    }
    /**
     * Returns null until downLoadFiles has been called once.
     */
    public TaskState getDownLoadFilesTaskState() {
        if(downLoadFilesTask!=null)
            return downLoadFilesTask.getTaskState();
        return null;
    }
    /**
     * 定时查找下一个选中的文件并下载
     * 当上一个文件的下载未完成时，等待
     */
    public void downLoadFiles(String url){
        // A Timer rejects a task that was already cancelled, so each new batch needs a fresh task;
        // a Working task is left alone, so calls during a batch do nothing.
        if(downLoadFilesTask==null||downLoadFilesTask.getTaskState()== TaskState.Free)
            downLoadFilesTask=new DownLoadFilesTask(url);
        if(downLoadFilesTask.getTaskState()==TaskState.Free){
            // Working at once, so a second call before the first scan does not build another task.
            downLoadFilesTask.taskState=TaskState.Working;
            downLoadFilesTimer=new Timer();
            downLoadFilesTimer.schedule(downLoadFilesTask,100,UPDATE_PROGRESS_TIME);
            iTaskState.returnTaskState(ITaskState.start);
        }

    }
    private void downLoadFile(String url,final int positoin){
        if(client==null){
            client = new AsyncHttpClient();
        }
        lastUpdateTime=0;
        String sdCrardPath= fileList.get(positoin).getPath();
        String fileName= fileList.get(positoin).getFileName();
        // An empty file name skips the item: the index moves on so the next tick looks past it,
        // and its progress is left unchanged.
        if(fileName.length()>0){
            try {
                // The request URL is the caller's url with the file name appended directly, so url
                // must end where the name begins.
                url=url+fileName;
                File myFile =new File(sdCrardPath);
                // The target file is created at the item's path before the request; createNewFile
                // leaves an existing file in place.
                myFile.createNewFile();
                client.get(url,new FileAsyncHttpResponseHandler(myFile) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        // Removes the partly written target, marks the row failed (-1) and moves
                        // on; the item stays enabled and checked, but the next scan starts after
                        // it.
                        deleteTargetFile();
                        fileList.get(downLoadFileIndex).setProgress(-1);
                        ++downLoadFileIndex;
                        isDownLoadingFile=false;
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // Only status 200 counts; any other status goes through onFailure, which
                        // advances the index itself, hence the return.
                        if (statusCode == 200) {
                            if(file!=null){
                                try {
                                    // Disabling the item keeps later scans from downloading it
                                    // again.
                                    fileList.get(downLoadFileIndex).setEnabled(false);
                                    fileList.get(downLoadFileIndex).setProgress(100);
                                    notifyDataSetChanged();
                                }catch (Exception ex){
                                    onFailure(statusCode,headers,null,file);
                                    return;
                                }
                            }
                        } else {
                            onFailure(statusCode,headers,null,file);
                            return;
                        }
                        ++downLoadFileIndex;
                        isDownLoadingFile=false;
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        long timeNow=System.currentTimeMillis();
                        // Repaints at most once per UPDATE_PROGRESS_TIME; for example 512 of 2048
                        // bytes gives 25.0, drawn as "25%".
                        if((timeNow-lastUpdateTime)>=UPDATE_PROGRESS_TIME){
                            lastUpdateTime = timeNow;
                            float progress = ((float) bytesWritten / (float) totalSize) * 100;
                            fileList.get(downLoadFileIndex).setProgress(progress);
                            progressDrawable=getProgressDrawable(progress);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        super.onRetry(retryNo);
                    }
                });
            }catch (Exception ex){
                ++downLoadFileIndex;
                isDownLoadingFile=false;
                ex.printStackTrace();
            }
        }else{
            ++downLoadFileIndex;
            isDownLoadingFile=false;
        }
    }
    /**
     * Draws the left progressBarLen pixels in the normal row colour and the rest in the app
     * background, with the whole percentage in blue just right of the boundary, baseline at
     * mid-height. With screenWidth 1080 and progress 25.6 the boundary is at 276.48 and the label
     * reads 25%.
     */
    private Drawable getProgressDrawable(float progress){
        Bitmap bitmap= Bitmap.createBitmap(screenWidth,itemHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        float progressBarLen=(float)screenWidth*progress/100;
        paint.setColor(mContext.getResources().getColor(R.color.appBg));
        canvas.drawRect(progressBarLen,0, screenWidth, itemHeight,paint);
        paint.setColor(mContext.getResources().getColor(R.color.laserlight_updownloadfiles_itemnormalbg));
        canvas.drawRect(0,0,progressBarLen, itemHeight,paint);
        paint.setColor(Color.BLUE);
        paint.setTextSize(System_Dimen_Util.sp2px(mContext,progressTxtSize));
        canvas.drawText((int)progress+"%",progressBarLen+2,itemHeight/2,paint);
        return new BitmapDrawable(bitmap);
    }
    /**
     * Stops the scan and its timer, then cancels in-flight requests tied to mContext with
     * interruption allowed; downLoadFileIndex and isDownLoadingFile are left as they are.
     */
    public void exitDownLoadFiles(){
        if(downLoadFilesTask!=null) {
            downLoadFilesTask.cancel();
        }
        if(client!=null){
            client.cancelRequests(mContext,true);
        }
    }
    private class DownLoadFilesTask extends TimerTask {

        private String url;
        private TaskState taskState;
        public TaskState getTaskState(){
            return taskState;
        }
        public DownLoadFilesTask(String url){
            this.url=url;
            taskState = TaskState.Free;
        }
        @Override
        public void run() {
            Log.i("TaskRun","working ");
            taskState = TaskState.Working;
            if(!isDownLoadingFile){
                boolean enabled = false;
                UpDownLoadFileBaseItem upDownLoadFileBaseItem;
                // The scan starts at the current index, so items before it are not revisited
                // within the batch.
                for (int i=downLoadFileIndex;i<fileList.size();i++){
                    upDownLoadFileBaseItem=fileList.get(i);
                    if(upDownLoadFileBaseItem.getEnabled()&&upDownLoadFileBaseItem.getIsChecked()){
                        downLoadFileIndex=i;
                        enabled=true;
                        break;
                    }
                }
                // No checked, enabled item is left: rewind for the next batch, report finish
                // through the handler, which also refreshes the list, and stop this task.
                if(downLoadFileIndex >=fileList.size()||!enabled){
                    downLoadFileIndex =0;
                    isDownLoadingFile=false;
                    downLoadFileHandler.sendEmptyMessage(DOWNLOADFILES_FINISH);
                    downLoadFilesTask.cancel();
                }else{
                    isDownLoadingFile=true;
                    Message message=new Message();
                    Bundle bundle=new  Bundle();
                    bundle.putString("url",url);
                    message.setData(bundle);
                    downLoadFileHandler.sendMessage(message);
                }
            }
        }
        @Override
        public boolean cancel() {
            // Free lets downLoadFiles build a new task next time.
            taskState=TaskState.Free;
            // Each batch has its own timer; cancelling it ends the timer's thread.
            downLoadFilesTimer.cancel();
            return super.cancel();
        }
    }
}
