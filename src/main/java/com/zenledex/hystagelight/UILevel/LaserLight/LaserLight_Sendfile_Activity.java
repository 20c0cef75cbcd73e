/*
 * Lets the user pick a file type from a drop-down, lists the matching local files, select one and
 * send its bytes to the device. Choosing a type sets the directory path, directory name and suffix
 * together, then reloads the list through getFiles. getFiles hands the new list to the adapter,
 * which also clears the selection. Pressing send reads the chosen file, disables the button, shows
 * a loading dialog and passes the bytes to CommHandleManager. The result comes back as a message
 * to businessLogicHandler, which re-enables the button and closes the dialog.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.ProgramFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.TF_FilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.UpDownFilesManager;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.LoadingDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.SpinerPopWindow.SpinerPopWindow;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.WaterDropListView.WaterDropListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*********************************
 * 激光灯文件发送界面
 *********************************/

public class LaserLight_Sendfile_Activity extends Activity implements View.OnClickListener,WaterDropListView.IWaterDropListViewListener
{
    private ImageView img_goBack;
    private TextView tv_fileType;                //用于选择TF1节目还是图案类型
    private WaterDropListView wlv_sendFileList;
    private String tf1Name;            //TF1节目文件名称（字符串）
    private String programName;            //节目文件名称（字符串）
    private Button btn_sendFile;

    private TF_FilesManager tf_filesManager;
    private ProgramFilesManager programFilesManager;
    /**
     * Path, directory name and suffix of the current type; selectFileType sets all three together.
     */
    private String curSelectPath = "";
    private String curSelDirName = "";
    private String curSelFileSuffName = "";

    private List<String> fileTypeList = new ArrayList<String>();
    private SpinerPopWindow mSpinerPopWindow;

    /**
     * Kept in step with the adapter's list, because the adapter's selected index is used directly
     * to pick a name from this list.
     */
    private List<String> sendlFileList;                        //待发送文件列表
    private UpDownFilesManager sendFilesManager;               //用于获取文件名操作
    private LaserLight_SendFile_Adapter sendFile_adapter; //适配器
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laserlight_sendfile_activity);

        //初始化控件
        img_goBack = (ImageView) findViewById(R.id.img_goBack);
        tv_fileType = (TextView) findViewById(R.id.tv_fileType);
        wlv_sendFileList = (WaterDropListView) findViewById(R.id.wlv_sendFileList);
        btn_sendFile = (Button) findViewById(R.id.btn_sendFile);

        //初始化变量
        tf1Name             = getResources().getString(R.string.laserlight_updownloadfiles_tf1name);
        programName         = getResources().getString(R.string.laserlight_updownloadfiles_programname);

        tf_filesManager = TF_FilesManager.getInstance(this);
        programFilesManager = ProgramFilesManager.getInstance(this);

        // These are early defaults only; selectFileType(0) below overwrites path, name and suffix
        // before the screen is used.
        curSelectPath      = tf_filesManager.getTF_FilesDirPath();  //默认选择目录为TF1
        curSelDirName      = TF_FilesManager.getTF_FileDirName();   //默认选择文件夹名称为TF1
        curSelDirName      = TF_FilesManager.getTF_FileSuffName();  //默认选择文件类型为.tf1
        sendlFileList      = new ArrayList<String>();
        sendFile_adapter   = new LaserLight_SendFile_Adapter(this,sendlFileList);
        wlv_sendFileList.setAdapter(sendFile_adapter);

        wlv_sendFileList.removeFooterView();               //删除"加载更多数据"栏目

        //获取文件类型
        fileTypeList        = getFileTypes();
        sendFilesManager       = new UpDownFilesManager();
        // Must be built before selectFileType(0) runs, because that method first dismisses this
        // pop-up window.
        mSpinerPopWindow    = new SpinerPopWindow<String>(this, fileTypeList, itemClickListener);

        //默认选择第一种文件类型
        selectFileType(0);

        //设置监听器
        img_goBack.setOnClickListener(this);
        tv_fileType.setOnClickListener(this);
        btn_sendFile.setOnClickListener(this);
        wlv_sendFileList.setWaterDropListViewListener(this);
        // Load-more is enabled, but onLoadMore only stops its indicator, since the whole directory
        // is read in one go.
        wlv_sendFileList.setPullLoadEnable(true);
        wlv_sendFileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //第一项是列表头部
                sendFile_adapter.setSelectedIndex(position - 1);
                // Re-binds the rows so only the tapped one shows checked. For example, tapping
                // list position 3 selects file index 2.
                sendFile_adapter.notifyDataSetChanged();
            }
        });

        loadingDialog = LoadingDialog.createDialog(this);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> arg0, View view, int itemPos,long id)
        {
            // itemPos indexes fileTypeList directly, since the pop-up window is built from that
            // same list.
            selectFileType(itemPos);
        }
    };

    // 获得下拉选择时显示的文件类型列表（字符串List）
    private List<String> getFileTypes()
    {
        String[] tempArr ;
        LinkedList<String> tempList = new LinkedList<String>();

        // The order of this array sets the default type, because index 0 is selected on start.
        tempArr = getResources().getStringArray(R.array.spiner_sendfiles_arr);

        for (String item : tempArr)
        {
            tempList.add(item);
        }

        return tempList;
    }

    // 根据选择的文件类型（图案、节目）获得相应名称的文件数据，并更新相应的控件
    private void selectFileType(int index)
    {
        String curSelFileType = "";       //当前选择的类型

        mSpinerPopWindow.dismiss();

        curSelFileType = fileTypeList.get(index);
        tv_fileType.setText(curSelFileType);

        // Matching is by display text. Only the label equal to programName selects the program
        // folder and .BNC; any other label falls back to TF1 and .tf1.
        if (curSelFileType.equals(programName))
        {
            curSelectPath = programFilesManager.getProgramFileDirPath();
            curSelDirName  = "Programs";
            curSelFileSuffName = ".BNC";
        }
        else
        {
            curSelectPath = tf_filesManager.getTF_FilesDirPath();
            curSelDirName  = "TF1";
            curSelFileSuffName = ".tf1";
        }

        getFiles();

    }

    //获取指定目录下的所有文件名
    private void getFiles()
    {
        // Replaces the list reference on each call instead of filling the old list, so
        // refreshFileList must pass the new list to the adapter.
        sendlFileList = sendFilesManager.getLocalFileNameList(curSelectPath, curSelFileSuffName);

        // The toast only reports whether files were found. The list is refreshed either way, so an
        // empty result clears it.
        if (sendlFileList.size() == 0)
        {
            Toast.makeText(this, "No Files", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.laserlight_updownloadfile_refreshsuccess_txt), Toast.LENGTH_SHORT).show();
        }

        refreshFileList();
    }

    //显示文件列表
    private void refreshFileList()
    {
        // updateDataList also resets the selection to -1, so after any reload, send does nothing
        // until a row is tapped again.
        sendFile_adapter.updateDataList(sendlFileList);
        sendFile_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_goBack:
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.tv_fileType:
                // Matches the pop-up width to the text view so the drop-down lines up beneath it.
                mSpinerPopWindow.setWidth(tv_fileType.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_fileType);
                setTextImage(R.drawable.icon_up);
                break;
            case R.id.btn_sendFile:
                // Obtained on each press with businessLogicHandler, which receives the send
                // result.
                CommHandleManager commHandleManager = CommHandleManager.getInstance(this, businessLogicHandler);
                boolean isProgramFile = false;           //是否是节目文件，默认为不是节目文件
                int currentItem = 0;
                byte[] fileBytes = null;

                currentItem = sendFile_adapter.getSelectedIndex();

                // A negative index means nothing is selected, and the press then does nothing.
                if (currentItem >= 0)
                {
                    // The directory path and file name are joined with no separator added between
                    // them.
                    String fileNameAndPath = curSelectPath + sendlFileList.get(currentItem);

                    fileBytes = FilesManager.readFile(fileNameAndPath);

                    //如果是节目文件就把此标志置为true
                    if (curSelFileSuffName.equals(".BNC"))
                    {
                        isProgramFile = true;
                    }
                    else
                    {
                        isProgramFile = false;
                    }

                    // Stays disabled until a result message re-enables it, so a second send cannot
                    // start while one is pending.
                    btn_sendFile.setEnabled(false);
                    loadingDialog.show();
                    // The suffix is sent without its leading dot, so ".BNC" becomes "BNC". The
                    // flag byte is 1 for program files and 0 otherwise.
                    commHandleManager.sendFile(fileBytes, curSelFileSuffName.substring(1), (byte)(isProgramFile ? 1 : 0));
                }
            break;
            default:
            break;
        }
    }

    // 根据选择的文件夹位置，动态更改下拉箭头图片的方向
    private void setTextImage(int resID)
    {
        Drawable drawable = getResources().getDrawable(resID);

        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tv_fileType.setCompoundDrawables(null, null, drawable, null);
    }

    Handler businessLogicHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Each of the four result codes shows a toast, re-enables the send button and closes
            // the loading dialog. Any other code changes nothing.
            switch (msg.what)
            {
                case CommHandleManager.SENDFILE_SUCCEESS:
                    Toast.makeText(LaserLight_Sendfile_Activity.this, getString(R.string.laserlight_sendfile_finish_txt), Toast.LENGTH_SHORT).show();
                    btn_sendFile.setEnabled(true);
                    loadingDialog.dismiss();
                    break;
                case CommHandleManager.SENDDATAS_FAILURE:
                    Toast.makeText(LaserLight_Sendfile_Activity.this, getString(R.string.laserlight_senddata_failure), Toast.LENGTH_SHORT).show();
                    btn_sendFile.setEnabled(true);
                    loadingDialog.dismiss();
                    break;
                case CommHandleManager.SENDFILE_FAILURE:
                    Toast.makeText(LaserLight_Sendfile_Activity.this, getString(R.string.laserlight_sendfilefailure_buffnotenough_txt), Toast.LENGTH_SHORT).show();
                    btn_sendFile.setEnabled(true);
                    loadingDialog.dismiss();
                    break;
                case CommHandleManager.SENDFILE_NOBUFFER:
                    Toast.makeText(LaserLight_Sendfile_Activity.this, getString(R.string.laserlight_sendfilefailure_buffnotenough_txt), Toast.LENGTH_SHORT).show();
                    btn_sendFile.setEnabled(true);
                    loadingDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh()
    {
        // Reloads the current directory, which also clears the selection, before closing the
        // refresh indicator.
        getFiles();
        wlv_sendFileList.stopRefresh();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore()
    {
        wlv_sendFileList.stopLoadMore();
    }

}
