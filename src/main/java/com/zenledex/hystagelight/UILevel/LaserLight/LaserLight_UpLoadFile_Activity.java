/*
 * Shows the local files of one chosen kind (font, program, config or TF1) and marks which of them
 * already exist on the server, so the user can upload the rest. Picking a type in the drop-down
 * runs selectFileType, which sets the folder, folder name and suffix and then calls getFiles.
 * getFiles reads the local folder and, when it is not empty, asks the server for its list. The
 * answer lands in upLoadFilesHandler, which compares names in loadingSuccess and redraws through
 * refreshFileList. While the adapter reports an upload that is not Free, changing type,
 * pull-to-refresh and leaving are held back or confirmed first.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.ConfigFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.FontFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.ProgramFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.TF_FilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.UpDownFilesManager;
import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.ITaskState;
import com.zenledex.hystagelight.ModelLevel.TaskState;
import com.zenledex.hystagelight.ModelLevel.UpDownLoadFileBaseItem;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.DeviveMessages;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.LoadingDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.SpinerPopWindow.SpinerPopWindow;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.WaterDropListView.WaterDropListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/*
 * 激光灯  上传文件页面
 * */
public class LaserLight_UpLoadFile_Activity extends Activity implements View.OnClickListener, WaterDropListView.IWaterDropListViewListener {

    /*===========================界面参数============================================*/
    private ImageView img_goBack;                   //返回上一步按钮 图片
    private TextView tv_fileType;                   //选择上传文件的类型 文本框
    private WaterDropListView wlv_uploadfiles;      //显示 可选择上传的文件 列表
    private CheckBox chk_selectAllFiles;            //全选 复选框
    private Button btn_upLoadFiles;                 //上传选中 文件 按钮

    /**
     * Display names read from string resources; selectFileType compares the chosen drop-down text
     * against them to decide which folder and suffix apply.
     */
    private String fontName, tf1Name, programName, configName;//代表要上传的文件类型（字库、TF1、节目文件、配置文件）

    private SpinerPopWindow mSpinerPopWindow;                                           //自定义的 弹窗
    private List<String> fileTypeList;                                                  //弹窗列表 数据集合
    /*===============================================================================*/


    /*===========================列表参数=============================================*/
    private LaserLight_UpLoadFile_Adapter upLoadFile_adapter;                           //列表适配器
    private ConfigFilesManager configFilesManager;                                      //配置文件管理类
    private FontFilesManager fontFilesManager;                                          //字库文件管理类
    private TF_FilesManager tf_filesManager;                                            //TF卡文件管理类
    private ProgramFilesManager programFilesManager;                                    //节目文件管理类
    private LoadingDialog loadingDialog;                                                //加载中 对话框
    /**
     * Used both for fetching the server's file list and for the upload itself, which receives the
     * same URL in onClick.
     */
    private String serverUrl = "";                                                      //获取服务器上的文件列表的Url

    /**
     * These three values are set together in selectFileType and read later by getFiles and the
     * upload button, so they always describe the type last picked.
     */
    private String curSelectPath = "";                                                  //保存当前选中的文件类型的文件路径
    private String curSelDirName = "";                                                  //保存当前选中的文件类型的 文件夹名称 参数------提交到服务器端用到
    private String curSelFileSuffName = "";                                             //保存当前选中的文件类型的 文件后缀名 参数------提交到服务器端用到
    /**
     * Replaced by getFiles on each load, so code that reads this field, such as the select-all
     * listener, sees whichever list is current.
     */
    private List<UpDownLoadFileBaseItem> localFileList = new ArrayList<UpDownLoadFileBaseItem>();   //保存本地文件信息

    private UpDownFilesManager upDownFilesManager;                                      //上传下载文件管理类
    /**
     * Kept as a field so exitActivity can check whether its confirmation dialog is already open.
     */
    CustomDialog.Builder builder;                                                       //正在上传文件的情况下，如果用户点击了退出，提示是否要退出的对话框
    /*===============================================================================*/


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutInflater().inflate(R.layout.laserlight_uploadfile_activity,null));

        img_goBack = (ImageView) findViewById(R.id.img_goBack);
        tv_fileType = (TextView) findViewById(R.id.tv_fileType);

        wlv_uploadfiles = (WaterDropListView) findViewById(R.id.wlv_uploadfiles);
        chk_selectAllFiles = (CheckBox) findViewById(R.id.chk_selectAllFiles);
        btn_upLoadFiles = (Button) findViewById(R.id.btn_upLoadFiles);

        // Without an SD card, onCreate stops here: init never runs, so the managers, adapter and
        // listeners stay unset. This is why finish and exitActivity test the adapter for null.
        if (!DeviveMessages.ExistSDCard())
        {
            Toast.makeText(LaserLight_UpLoadFile_Activity.this,"Insert SD Card！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Must be read before init, because init calls getFileTypes and selectFileType, and both
        // compare against these names.
        fontName = getResources().getString(R.string.laserlight_updownloadfiles_fontname);
        tf1Name = getResources().getString(R.string.laserlight_updownloadfiles_tf1name);
        programName = getResources().getString(R.string.laserlight_updownloadfiles_programname);
        configName = getResources().getString(R.string.laserlight_updownloadfiles_configname);

        // init ends by loading the first file type, so the list is filled and the loading dialog
        // shown before the listeners below are attached.
        init();

        //返回上一页 按钮
        img_goBack.setOnClickListener(this);
        //选择文件类型  文本框
        tv_fileType.setOnClickListener(this);
        //上传选中的文件 按钮  ----------------提交到服务器端
        btn_upLoadFiles.setOnClickListener(this);

        //弹窗下拉箭头 恢复原来位置 监听器
        mSpinerPopWindow.setOnDismissListener(dismissListener);

        //设置全选/全不选 监听器
        chk_selectAllFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,boolean isChecked)
            {
                // Reads the field at click time, so it checks or unchecks the list currently
                // shown, not the one the adapter was built with.
                for (UpDownLoadFileBaseItem curfile : localFileList) {
                    curfile.setChecked(isChecked);
                }

                upLoadFile_adapter.notifyDataSetChanged();
            }
        });

        // The activity serves as the list's refresh and load-more listener; see onRefresh and
        // onLoadMore.
        wlv_uploadfiles.setWaterDropListViewListener(this);
        wlv_uploadfiles.setPullLoadEnable(true);//设置是否加载更多
    }

    private void init()
    {
        // Each manager is obtained through getInstance with this activity and only provides the
        // local folder path for its file type.
        fontFilesManager = FontFilesManager.getInstance(LaserLight_UpLoadFile_Activity.this);
        configFilesManager = ConfigFilesManager.getInstance(LaserLight_UpLoadFile_Activity.this);
        tf_filesManager = TF_FilesManager.getInstance(LaserLight_UpLoadFile_Activity.this);
        programFilesManager = ProgramFilesManager.getInstance(LaserLight_UpLoadFile_Activity.this);

        // Built before the pop-up, which takes this list as its data, and before
        // selectFileType(0), which indexes into it.
        fileTypeList = getFileTypes();

        upDownFilesManager = new UpDownFilesManager();

        // 弹窗Adapter  绑定
        mSpinerPopWindow = new SpinerPopWindow<String>(LaserLight_UpLoadFile_Activity.this,fileTypeList,itemClickListener);

        //获取服务器上的文件列表的Url
        serverUrl = GlobalConfig.serverUrl("http://files.example/api/UpDownLoadFiles");

        // The adapter reports upload start and finish through iTaskState, and it is the object
        // later asked for the upload task state.
        upLoadFile_adapter = new LaserLight_UpLoadFile_Adapter(LaserLight_UpLoadFile_Activity.this,iTaskState,localFileList);
        wlv_uploadfiles.setAdapter(upLoadFile_adapter);
        // The whole server list is requested in one call, so the footer used for loading more is
        // removed.
        wlv_uploadfiles.removeFooterView();

        // 默认显示 第一种文件类型的信息
        selectFileType(0);
    }

    /*显示 正在加载中的 对话框*/
    private void loadingDialogShow()
    {
        // A new dialog is made on each load. It cannot be closed with Back, so every path in
        // getFiles and the handler must dismiss it.
        loadingDialog = LoadingDialog.createDialog(LaserLight_UpLoadFile_Activity.this);
        loadingDialog.setCancelable(false);//设置为不能通过 返回键 关闭对话框
        loadingDialog.show();
    }

    /*读取本地文件列表，
    * 调用接口 获取 服务器上文件列表 比较并刷新列表
    * */
    private void getFiles()
    {
        loadingDialogShow();//显示加载中对话框

        // This replaces the list object the adapter was built with. The new list reaches the
        // screen only through refreshFileList, which the empty branch, the success path, an
        // answer that is not a list and onFailure all call.
        localFileList = upDownFilesManager.getLocalUpLoadFileList(curSelectPath,curSelFileSuffName);

        // The server is asked only when local files exist, since with nothing to upload there is
        // nothing to compare. The empty case shows the empty list and a notice at once.
        if(localFileList.size() > 0)
        {
            RequestParams params = new RequestParams();
            // The range and folder values go to the server as query parameters; proDirName is
            // fixed, while selDirName and suffName come from the current file type.
            params.put("startIndex", 0);
            params.put("endIndex", -1);
            params.put("proDirName", "JGDFiles");
            params.put("selDirName", curSelDirName);
            params.put("suffName", curSelFileSuffName);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(serverUrl,params,upLoadFilesHandler);
        }
        else
        {
            // The empty list still has to reach the adapter, or the previous type's files would
            // stay on screen.
            refreshFileList();
            loadingDialog.dismiss();
            Toast.makeText(LaserLight_UpLoadFile_Activity.this,getString(R.string.laserlight_uploadfile_dirnofiles_txt),Toast.LENGTH_SHORT).show();
        }
    }

    /*调用更新 list 中数据适配器 方法，刷新列表*/
    private void refreshFileList()
    {
        // The adapter is given the new list object first, because getFiles swaps localFileList for
        // a fresh one and a plain notify would redraw the old data.
        upLoadFile_adapter.updateData(localFileList);
        upLoadFile_adapter.notifyDataSetChanged();
    }

    /*接口 获取 服务器上文件列表 成功的 后处理
    * 1、解析 服务器 返回的 文件列表信息
    * 2、根据解析结果，刷新 本地文件列表
    * */
    private void loadingSuccess(JSONArray remoteFiles)
    {
        // Server names are lowercased so the match ignores case. For example, local "Show.BNC"
        // matches remote "show.bnc", so that item is disabled as already uploaded.
        if(remoteFiles != null)//服务器上文件列表
        {
            List<String> remoteFileNames = new ArrayList<String>();
            // An entry without a string FileName throws JSONException. It is logged and skipped,
            // and the rest of the array is still read.
            for(int i = 0;i < remoteFiles.length();i++)
            {
                try
                {
                    remoteFileNames.add(remoteFiles.getJSONObject(i).getString("FileName").toLowerCase());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Every local item is set one way or the other, so stale enabled flags from an earlier
            // comparison are overwritten.
            for (UpDownLoadFileBaseItem curFile : localFileList)
            {
                if(remoteFileNames.contains(curFile.getFileName().toLowerCase()))
                    curFile.setEnabled(false);
                else
                    curFile.setEnabled(true);
            }

            refreshFileList();

            Toast.makeText(LaserLight_UpLoadFile_Activity.this,getString(R.string.laserlight_updownloadfile_refreshsuccess_txt),Toast.LENGTH_SHORT).show();
        }
    }

    /*获取要显示的文件类型 列表*/
    private List<String> getFileTypes()
    {
        // The TF1 entry is dropped from the resource array. For example, an array of Font, TF1,
        // Program and Config gives Font, Program and Config, and position 1 then means Program.
        String disName = tf1Name;

        List<String> types = new ArrayList<String>();

        String[] typeTips = getResources().getStringArray(R.array.spiner_updownloadfiles_arr);

        for (String curType : typeTips) {
            // The match is exact string equality with the TF1 display name, so an entry spelled
            // any other way stays in the list.
            if(!curType.equals(disName))
                types.add(curType);
        }

        return types;
    }


    /**
     * 监听 文本框 下拉图标的 弹窗控件 选项变化
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            selectFileType(position);
        }
    };


    /*根据选择的项，进行相应文件信息的加载，并显示*/
    private void selectFileType(int seltype)
    {
        // Closing the pop-up also fires dismissListener, which turns the arrow icon back down.
        // This runs for the first call from init as well.
        mSpinerPopWindow.dismiss();

        // The position indexes the filtered list from getFileTypes, not the raw resource array.
        String typeName = fileTypeList.get(seltype);

        tv_fileType.setText(typeName);

        // The folder name and suffix below are sent to the server; the suffix also filters the
        // local folder in getLocalUpLoadFileList.
        if (typeName.equals(fontName))
        {
            curSelectPath = fontFilesManager.getFontFilesDirPath();
            curSelDirName = "Font";
            curSelFileSuffName = ".ttf";
        }
        else if(typeName.equals(programName))
        {
            curSelectPath = programFilesManager.getProgramFileDirPath();
            curSelDirName = "Programs";
            curSelFileSuffName = ".BNC";
        }
        else if(typeName.equals(configName))
        {
            curSelectPath = configFilesManager.getConfigFilesDirPath();
            curSelDirName = "ConfigFiles";
            curSelFileSuffName = ".txt";
        }
        else
        {
            // Any name that matches none of the three display names ends here and is treated as
            // the TF1 type.
            curSelectPath = tf_filesManager.getTF_FilesDirPath();
            curSelDirName = "TF1";
            curSelFileSuffName = ".tf1";
        }

        //调用接口 获取 服务器上文件列表 比较并刷新列表
        getFiles();
    }

    /*弹窗下拉图标 回收 监听器*/
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener()
    {
        @Override
        public void onDismiss()
        {
            setTextImage(R.drawable.icon_down);
        }
    };

    /**
     * 改变显示的状态图片
     */
    private void setTextImage(int resId)
    {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
        // minimum size first, otherwise the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tv_fileType.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_goBack:
                exitActivity();
                break;

            case R.id.tv_fileType://选择要上传的文件类型
                // A null state is treated like Free, meaning no upload is running, and only then
                // can the file type change.
                TaskState upLoadFilesTaskState = upLoadFile_adapter.getUpLoadFilesTaskState();
                if(upLoadFilesTaskState == null || upLoadFilesTaskState == TaskState.Free)
                {
                    // The pop-up takes the text box's width so it lines up under it, and the arrow
                    // icon flips up while it is open.
                    mSpinerPopWindow.setWidth(tv_fileType.getWidth());
                    mSpinerPopWindow.showAsDropDown(tv_fileType);
                    setTextImage(R.drawable.icon_up);
                }
                else
                {
                    Toast.makeText(LaserLight_UpLoadFile_Activity.this,getString(R.string.laserlight_updownloadfile_working_cannotchange_txt),Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_upLoadFiles://上传选中的文件
                if(upLoadFile_adapter != null)
                {
                    // The adapter runs the upload for its checked items and reports progress
                    // through iTaskState.
                    upLoadFile_adapter.upLoadFiles(serverUrl,curSelDirName);
                }
                break;
        }
    }

    /*接口 从服务器 获取 文件列表 方法的 反馈函数*/
    TextHttpResponseHandler upLoadFilesHandler = new TextHttpResponseHandler()
    {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
        {
            // A failed request still shows the local files, unmarked against the server, so the
            // user can work from them.
            loadingDialog.dismiss();

            refreshFileList();

            Toast.makeText(LaserLight_UpLoadFile_Activity.this,getString(R.string.laserlight_updownloadfile_refreshfailure_txt),Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString)
        {
            try
            {
                // Only a top-level JSON array is accepted. Any other body goes to the catch
                // branch, which still shows the local list and closes the dialog.
                JSONArray jsonArray = new JSONArray(responseString);

                loadingSuccess(jsonArray);

                loadingDialog.dismiss();
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                // No message is shown for an unreadable answer, unlike onFailure.
                refreshFileList();

                loadingDialog.dismiss();
            }
        }
    };

    /*ListView 适配器的 ITaskState 接口实现类，主要用于 调用 ListView 适配器上传文件时，任务状态变化引起的UI变化*/
    private ITaskState iTaskState = new ITaskState()
    {
        @Override
        public void returnTaskState(int taskState)
        {
            // Codes other than start and finish are ignored. While uploading, the list's side
            // state and the select-all box are turned off so the selection cannot change.
            if(taskState == ITaskState.start)
            {
                wlv_uploadfiles.setSideState(false);
                chk_selectAllFiles.setEnabled(false);
            }
            else if(taskState == ITaskState.finish)
            {
                wlv_uploadfiles.setSideState(true);
                chk_selectAllFiles.setEnabled(true);
            }
        }
    };


    /*实现 WaterDropListView 维护接口*/
    @Override
    public void onRefresh()
    {
        // Pull-to-refresh reloads only when no upload is running. When one is, only a notice
        // appears and stopRefresh is not called here.
        TaskState upLoadFilesTaskState = upLoadFile_adapter.getUpLoadFilesTaskState();

        if(upLoadFilesTaskState == null || upLoadFilesTaskState == TaskState.Free)
        {
            getFiles();
            // Called right after getFiles starts its asynchronous request, so the pull indicator
            // ends while the loading dialog covers the wait.
            wlv_uploadfiles.stopRefresh();
        }
        else
        {
            Toast.makeText(LaserLight_UpLoadFile_Activity.this,getString(R.string.laserlight_updownloadfile_working_cannotchange_txt),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadMore()
    {
        // There is nothing more to load, because getFiles fetches the whole server list at once,
        // so the load-more indicator is simply ended.
        wlv_uploadfiles.stopLoadMore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes through the same check as the on-screen back arrow, so a running upload is
        // confirmed before leaving.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitActivity();
        }

        return false;
    }

    @Override
    public void finish()
    {
        // The adapter is told to stop its uploads before the activity closes. The null check
        // covers the SD-card early return in onCreate.
        if(upLoadFile_adapter != null)
        {
            upLoadFile_adapter.exitUpLoadFiles();
        }

        super.finish();

        // Runs after super.finish so the closing slide animation replaces the default one.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /*退出 本页面 的预处理*/
    private void exitActivity()
    {
        TaskState upLoadFilesTaskState = null;

        if(upLoadFile_adapter != null)
            upLoadFilesTaskState = upLoadFile_adapter.getUpLoadFilesTaskState();

        // A null or Free state means idle, so the activity closes at once; any other state asks
        // for confirmation first.
        if(upLoadFilesTaskState != null && upLoadFilesTaskState != TaskState.Free)
        {
            // Returns early when the builder's dialog reports it is showing, so repeated taps do
            // not stack prompts.
            if (builder != null && builder.create().isShowing())
                return;

            builder = new CustomDialog.Builder(LaserLight_UpLoadFile_Activity.this);
            builder.setMessage(getString(R.string.laserlight_updownloadfile_outask_txt));
            builder.setTitle(getString(R.string.title_alert));

            builder.setPositiveButton(getString(R.string.system_yes),new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    // Goes through the overridden finish, which tells the adapter to stop its
                    // uploads before closing.
                    finish();
                }
            });

            builder.setNegativeButton(getString(R.string.system_no),new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
        else
        {
            // Reached when no upload is running, including when the adapter was never created.
            finish();
        }
    }
}
