/*
 * Lists the files with a given suffix, plus subfolders, under a start folder built from intent
 * extras, and shows a breadcrumb gallery of path segments above the list. Tapping a folder appends
 * a segment and reloads the list. Tapping a breadcrumb rebuilds the path from the segments up to
 * it and drops the segments after it. Tapping a file returns its path as "fileSrc" with RESULT_OK
 * and closes the screen. The swipe list's right button deletes files but refuses folders.
 * getFileDir replaces fileMessageList on every call, so listeners always read the current field.
 */
package com.zenledex.hystagelight.UILevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenledex.hystagelight.ModelLevel.FileMessage;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilePathShow;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Gallery.AlignLeftGallery;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Swipelist.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取SD卡中可以的文件列表
 */
public class System_FileSelect_Activity extends Activity implements View.OnClickListener {
    /**
     * Inflates a new item on every call and sizes it to the measured text width plus 10 pixels;
     * for example, text measuring 80 px gives an item 90 px wide.
     */
    class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return curPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return curPathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(System_FileSelect_Activity.this);
            View view = inflater.inflate(R.layout.system_filesselect_gallery_adapter_item, null);
            TextView textV = (TextView) view.findViewById(R.id.text);
            String text = curPathList.get(position).getFilePathValueTxt();

            Paint paint = new Paint();
            paint.setTextSize(textV.getTextSize());
            int textWidth = (int) paint.measureText(text);
            Gallery.LayoutParams params = new Gallery.LayoutParams(textWidth + 10, ViewGroup.LayoutParams.MATCH_PARENT);

            textV.setText(text);
            view.setLayoutParams(params);
            return view;
        }

    }

    private ImageView img_goBack;
    private SwipeListView fileList;
    private AlignLeftGallery mGallery;
    private GalleryAdapter mAdapter;
    /**
     * Null until the first getFileDir call, which assigns a new list each time.
     */
    private List<FileMessage> fileMessageList = null;
    /**
     * Breadcrumb segments; mGalleryItemChick joins the first ones with "/" to rebuild a folder
     * path.
     */
    private List<FilePathShow> curPathList = new ArrayList<>();
    private Class cls;
    System_File_Adapter fileAdapter;
    private String fileSuffix = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_fileselect_activity);

        Intent intent = getIntent();
        cls = intent.getClass();

        // The start folder is proPath + "/" + curDir + "/"; for example, "/p" and "Music" give
        // "/p/Music/".
        String proPath = intent.getStringExtra("proPath");
        String proDir = intent.getStringExtra("proDir");
        String curDir = intent.getStringExtra("curDir");
        fileSuffix = intent.getStringExtra("fileSuffix");
        // get default file path
        String paraPath = proPath + "/" + curDir + "/";
        // get SDCard absolute path
        String sd_path = FilesManager.getSDcardPath();
        //判断指定路径是否存在
        boolean initResult = FileHelper.isExistPath(paraPath);
        if (!initResult){
            // Shows a toast and calls finish when the start folder check fails.
            Toast.makeText(this, getString(R.string.system_selectfile_createdefaultdir_failure_txt), Toast.LENGTH_SHORT).show();
            this.finish();
        }

        img_goBack = (ImageView) findViewById(R.id.img_goBack);
        img_goBack.setOnClickListener(this);

        // 受控显示文件列表
        fileList = (SwipeListView) findViewById(R.id.filesList);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 如果没有按下右侧按钮
                if (!fileList.getShowState())
                    selectFile(position);
            }
        });
        // Registers the file list for a context menu.
        registerForContextMenu(fileList);

        // 绘制当前路径
        FilePathShow curFilePathShow = new FilePathShow();
        // Four starting segments: the SD card root (marked isRootDir), the fixed folder
        // "HYStageLight", proDir, and curDir (marked isTopDir). Breadcrumb taps join these
        // segments, while the first listing below uses paraPath.
        curFilePathShow.filePathValue = sd_path;
        curFilePathShow.isRootDir = true;
        curPathList.add(curFilePathShow);
        curFilePathShow = new FilePathShow();
        curFilePathShow.filePathValue = "HYStageLight";
        curPathList.add(curFilePathShow);
        curFilePathShow = new FilePathShow();
        curFilePathShow.filePathValue = proDir;
        curPathList.add(curFilePathShow);
        curFilePathShow = new FilePathShow();
        curFilePathShow.filePathValue = curDir;
        curFilePathShow.isTopDir = true;
        curPathList.add(curFilePathShow);

        mAdapter = new GalleryAdapter();
        mGallery = (AlignLeftGallery) findViewById(R.id.filePath);
        mGallery.setAdapter(mAdapter);
        mGallery.setOnItemClickListener(mGalleryItemChick);

        // 获取当前播放文件路径中的所有可用文件
        getFileDir(paraPath);

        // 初始化数据
        int rightWidth = fileList.getRightViewWidth();
        fileAdapter = new System_File_Adapter(this, fileMessageList, rightWidth);
        fileList.setAdapter(fileAdapter);
        // 监听文件列表右侧按钮
        fileAdapter.setOnRightItemClickListener(new System_File_Adapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                // Deletes the file on disk, removes its entry, closes the swiped button and
                // refreshes the list; folders only get a toast.
                FileMessage fileMsg = fileMessageList.get(position);
                if (fileMsg.isFile) {
                    FileHelper.delFile(fileMsg.filePath);
                    fileMessageList.remove(fileMsg);
                    fileList.hiddenRight();
                    fileAdapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(System_FileSelect_Activity.this, getString(R.string.system_selectfile_cannot_deletedir_txt), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private AlignLeftGallery.IOnItemClickListener mGalleryItemChick = new AlignLeftGallery.IOnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            String fileParentPath = "";

            //获取当前要前进到的目的目录
            for (int p = 0; p <= position; p++) {
                fileParentPath += curPathList.get(p).filePathValue + "/";
            }
            //在路径导航条中，删除超出选择目录
            for (int p = position + 1; p < curPathList.size(); ) {
                curPathList.remove(p);
            }
            mAdapter.notifyDataSetChanged();
            //刷新ListView
            getFileDir(fileParentPath);
        }

    };

    /**
     * 文件总跳转
     *
     * @param intPosition 文件ID
     */
    public void selectFile(int intPosition) {
        // The position indexes fileMessageList, which matches the rows the adapter shows.
        String path = fileMessageList.get(intPosition).filePath;
        File f = new File(path);
        if (f.isDirectory()) {
            // 设置所有文件不是最顶层
            for (FilePathShow fp : curPathList) {
                fp.isTopDir = false;
            }

            FilePathShow curFilePathShow = new FilePathShow();
            curFilePathShow.filePathValue = fileMessageList.get(intPosition).fileName;
            curFilePathShow.isTopDir = true;
            curPathList.add(curFilePathShow);
            // Setting the adapter again redraws the gallery with the new segment.
            mGallery.setAdapter(mAdapter);

            //更新文件列表
            getFileDir(path);
        } else {
            // 跳转
            Intent intent = new Intent(System_FileSelect_Activity.this, cls);
            // The caller reads the chosen path from the "fileSrc" extra.
            intent.putExtra("fileSrc", path);
            setResult(RESULT_OK, intent);

            this.finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * 获取源文件及子值
     *
     * @param filePath_in 主文件地址
     */
    public void getFileDir(String filePath_in) {
        try {
            fileMessageList = new ArrayList<>();
            File f = new File(filePath_in);
            // listFiles returns null when the path is not a readable directory; in that case the
            // adapter shows the empty list. The order of entries is whatever listFiles returns, with
            // no sorting.
            File[] files = f.listFiles();

            if (files != null) {
                for (File file : files) {
                    // 添加文件和目录
                    if (file.getName().endsWith(fileSuffix) && file.isFile()) {
                        FileMessage fileMessage = new FileMessage();
                        fileMessage.fileName = file.getName();
                        fileMessage.filePath = file.getPath();
                        fileMessage.isFile = true;

                        fileMessageList.add(fileMessage);
                    } else if (file.isDirectory() && !file.getName().equals("RevokeTmp") && !file.getName().equals("RedoTmp")
                            && !file.getName().equals("RevokeTmp") && !file.getName().equals("RedoTmp")) {
                        FileMessage fileMessage = new FileMessage();
                        fileMessage.fileName = file.getName();
                        fileMessage.filePath = file.getPath();
                        fileMessage.isFile = false;

                        fileMessageList.add(fileMessage);
                    }
                }
            }

            fileAdapter.updateDataList(fileMessageList);
            fileAdapter.notifyDataSetChanged();

        } catch(Exception e){
            // On an exception the stack trace is printed, and fileMessageList keeps whatever was
            // added before the failure.
            e.printStackTrace();
        }
    }

    // button click event.
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.img_goBack){
            // 退出返回主界面
            this.finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
}
