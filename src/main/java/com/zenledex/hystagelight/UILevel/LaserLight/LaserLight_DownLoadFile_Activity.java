/*
 * Lists the files a server offers for one file category and lets the user tick them for download
 * into the matching local folder. A spinner choice in selectFileType sets the current directory
 * name, suffix and local path, and getFiles sends these as query parameters. loadingSuccess parses
 * the text response as a JSON array and turns it into items in serverFileList, the list shared
 * with the adapter. Pull-to-refresh reloads from index 0 and pull-up appends the next page, with
 * mIsLoadMore telling the response code whether to clear or append. Downloads are handed to the
 * adapter, which reports task state through iTaskState, and changing category, refreshing, paging
 * or leaving are blocked or confirmed while a task runs.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.WaterDropListView.WaterDropListViewFooter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaserLight_DownLoadFile_Activity extends Activity implements View.OnClickListener, WaterDropListView.IWaterDropListViewListener {

    private ImageView img_goBack;
    private TextView tv_fileType;
    private WaterDropListView wlv_downloadfiles;
    private CheckBox chk_selectAllFiles;
    private Button btn_downLoadFiles;

    private SpinerPopWindow mSpinerPopWindow;
    private List<String> fileTypeList;
    private LoadingDialog loadingDialog;

    private FontFilesManager fontFilesManager;
    private ConfigFilesManager configFilesManager;
    private TF_FilesManager tf_filesManager;
    private ProgramFilesManager programFilesManager;
    private UpDownFilesManager upDownFilesManager;

    private String fontName;
    private String tf1Name;
    private String programName;
    private String configName;

    /**
     * The current category's local folder, server directory name and file suffix; selectFileType
     * sets all three together, and getFiles, loadingSuccess and the download button read them.
     */
    private String curSelectPath = "";
    private String curSelDirName = "";
    private String curSelFileSuffName = "";

    /**
     * Shared by reference with the adapter when it is built, so it is cleared and refilled in
     * place rather than replaced; each item holds a file name, checked and enabled flags and a
     * local target path.
     */
    private List<UpDownLoadFileBaseItem> serverFileList = new ArrayList<>();
    private LaserLight_DownLoadFile_Adapter downLoadFile_adapter;
    private String serverUrl = "";
    private String serverDownLoadFileDirUrl  = "";

    /**
     * Page size: a first load or load-more asks the server for 30 indices, e.g. 0 to 29.
     */
    private final int LOAD_COUNT = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laserlight_downloadfile_activity);
        img_goBack = (ImageView) findViewById(R.id.img_goBack);
        tv_fileType = (TextView) findViewById(R.id.tv_fileType);
        wlv_downloadfiles = (WaterDropListView) findViewById(R.id.wlv_downloadfiles);
        chk_selectAllFiles = (CheckBox) findViewById(R.id.chk_selectAllFiles);
        btn_downLoadFiles = (Button) findViewById(R.id.btn_downLoadFiles);
        fontName = this.getResources().getString(R.string.laserlight_updownloadfiles_fontname);
        tf1Name = this.getResources().getString(R.string.laserlight_updownloadfiles_tf1name);
        programName = this.getResources().getString(R.string.laserlight_updownloadfiles_programname);
        configName = this.getResources().getString(R.string.laserlight_updownloadfiles_configname);

        // Returning here skips init and all listener setup, so the managers, adapter and spinner
        // stay null for the life of this activity.
        if (!DeviveMessages.ExistSDCard()) {
            Toast.makeText(LaserLight_DownLoadFile_Activity.this, "Insert SD Card", Toast.LENGTH_SHORT).show();
            return;
        }

        init();

        wlv_downloadfiles.setWaterDropListViewListener(this);
        wlv_downloadfiles.setPullLoadEnable(true);

        chk_selectAllFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all ticks or clears every item loaded so far, including ones disabled
                // because the file already exists locally.
                for (UpDownLoadFileBaseItem item : serverFileList) {
                    item.setChecked(isChecked);
                }
                downLoadFile_adapter.notifyDataSetChanged();
            }
        });

        img_goBack.setOnClickListener(this);
        tv_fileType.setOnClickListener(this);
        btn_downLoadFiles.setOnClickListener(this);
        mSpinerPopWindow.setOnDismissListener(dismissListener);

        wlv_downloadfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // config files allow only a single selection
                if(curSelDirName.equals("ConfigFiles"))
                {
                    // The list reports positions shifted by one from serverFileList indices, so a
                    // click at position 3 checks item 2 and unchecks all the others, leaving at
                    // most one config file selected.
                    for(int i=0;i<serverFileList.size();i++)
                    {
                        if ((position-1) == i) {
                            serverFileList.get(i).setChecked(true);
                        } else {
                            serverFileList.get(i).setChecked(false);
                        }
                    }
                    downLoadFile_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Order matters: the managers and the file-type list must exist before the spinner and adapter
     * are built, and selectFileType(0) at the end needs both, so the first page of the first
     * category is requested at once.
     */
    private void init() {
        fontFilesManager = FontFilesManager.getInstance(this);
        configFilesManager = ConfigFilesManager.getInstance(this);
        tf_filesManager = TF_FilesManager.getInstance(this);
        programFilesManager = ProgramFilesManager.getInstance(this);
        // Two base URLs: the listing API that getFiles queries, and the directory under which
        // onClick builds the download URL for a category.
        serverUrl = GlobalConfig.serverUrl("http://files.example/api/UpDownLoadFiles");
        serverDownLoadFileDirUrl = GlobalConfig.serverUrl("http://files.example/UpDownLoadFiles/JGDFiles/");
        fileTypeList = getFileTypes();
        upDownFilesManager = new UpDownFilesManager();
        mSpinerPopWindow = new SpinerPopWindow(this, fileTypeList, itemClickListener);
        downLoadFile_adapter = new LaserLight_DownLoadFile_Adapter(this, iTaskState, serverFileList);
        wlv_downloadfiles.setAdapter(downLoadFile_adapter);
        selectFileType(0);
    }

    /**
     * Spinner selection handler; the tapped row index maps straight into fileTypeList.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectFileType(position);
        }
    };

    /**
     * Restores the down arrow on the type label whenever the spinner closes, pairing with the up
     * arrow that onClick sets when it opens the spinner.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setTextImage(R.drawable.icon_down);
        }
    };

    /**
     * Matches the chosen label against the three resource names for font, program and config; any
     * other label falls through to TF1. Resetting mIsLoadMore makes the response replace the list
     * rather than append to it.
     */
    private void selectFileType(int position) {
        mSpinerPopWindow.dismiss();
        String type = fileTypeList.get(position);
        tv_fileType.setText(type);
        if (type.equals(fontName)) {
            curSelectPath = fontFilesManager.getFontFilesDirPath();
            curSelDirName = "Font";
            curSelFileSuffName = ".ttf";
        } else if (type.equals(programName)) {
            curSelectPath = programFilesManager.getProgramFileDirPath();
            curSelDirName = "Programs";
            curSelFileSuffName = ".BNC";
        } else if (type.equals(configName)) {
            curSelectPath = configFilesManager.getConfigFilesDirPath();
            curSelDirName = "ConfigFiles";
            curSelFileSuffName = ".txt";
        } else {
            curSelectPath = tf_filesManager.getTF_FilesDirPath();
            curSelDirName = "TF1";
            curSelFileSuffName = ".tf1";
        }

        mIsLoadMore = false;
        getFiles(0, LOAD_COUNT - 1);
    }

    /**
     * Handler shared by every listing request. The loading dialog is dismissed on failure, on
     * success and on a JSON parse error, so a malformed body leaves the list unchanged without
     * leaving the dialog up.
     */
    TextHttpResponseHandler downLoadFilesHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (loadingDialog != null) loadingDialog.dismiss();
            Toast.makeText(LaserLight_DownLoadFile_Activity.this, getString(R.string.laserlight_updownloadfile_refreshfailure_txt), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONArray ja = new JSONArray(responseString);
                loadingSuccess(ja);
                if (loadingDialog != null) loadingDialog.dismiss();
            } catch (JSONException ex) {
                ex.printStackTrace();
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        }
    };


    /**
     * Builds the paged query from the current category and sends it asynchronously; the callers
     * supply startIndex and endIndex, such as 30 and 59 for the second page. The loading dialog is
     * shown only for first loads and refreshes, since load-more shows its progress in the list
     * footer.
     */
    private void getFiles(int startCount, int endCount) {
        if (!mIsLoadMore) {
            loadingDialogShow();
        }
        RequestParams params = new RequestParams();
        params.put("startIndex", startCount);
        params.put("endIndex", endCount);
        params.put("proDirName", "JGDFiles");
        params.put("selDirName", curSelDirName);
        params.put("suffName", curSelFileSuffName);
        AsyncHttpClient httpClient = new AsyncHttpClient();

        httpClient.get(serverUrl, params, downLoadFilesHandler);
    }

    private void loadingDialogShow() {
        loadingDialog = LoadingDialog.createDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * For a null or empty array, load-more marks the footer as having no more items; otherwise the
     * list is emptied and the user is told the folder has no files.
     */
    private void loadingSuccess(JSONArray ja) {
        if (ja != null && ja.length() > 0) {
            wlv_downloadfiles.setFooterState(WaterDropListViewFooter.STATE.normal);
            // Local names are lowercased so that a server file "A.TTF" counts as already
            // downloaded when "a.ttf" exists locally.
            List<String> names = upDownFilesManager.getLocalFileNameList(curSelectPath, curSelFileSuffName);

            for (int i = 0; i < names.size(); i++) {
                names.set(i, names.get(i).toLowerCase());
            }


            // A fresh load replaces the list, while load-more appends after the existing items.
            if(!mIsLoadMore){
                serverFileList.clear();
            }

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo;
                try {
                    jo = ja.getJSONObject(i);
                    String fileName = jo.getString("FileName");
                    // Each item's target path is the laser-light folder, then the category
                    // directory, then the server's file name.
                    String itemDirPath = fontFilesManager.getLaserLightDirPath() + curSelDirName;
                    String itemPath = itemDirPath + "/" + fileName;
                    // Skips names that resolve outside the category folder: under ".../Font",
                    // "../x.ttf" resolves to ".../x.ttf", which does not start with ".../Font/".
                    if (!isInsideDir(itemDirPath, itemPath)) {
                        continue;
                    }
                    String lowerFileName = fileName.toLowerCase();
                    UpDownLoadFileBaseItem item = new UpDownLoadFileBaseItem();
                    item.setFileName(fileName);
                    item.setChecked(false);
                    // Config files stay selectable even when a local copy exists, while other
                    // categories disable files already present locally.
                    if(curSelDirName.equals("ConfigFiles")) {
                        item.setEnabled(true);
                    }
                    else
                    {
                        if (names.contains(lowerFileName)) {
                            item.setEnabled(false);
                        } else {
                            item.setEnabled(true);
                        }
                    }
                    item.setPath(itemPath);
                    serverFileList.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            refreshFileList();
            Toast.makeText(LaserLight_DownLoadFile_Activity.this, getString(R.string.laserlight_updownloadfile_refreshsuccess_txt), Toast.LENGTH_SHORT).show();
        } else {
            if (mIsLoadMore) {
                wlv_downloadfiles.setFooterState(WaterDropListViewFooter.STATE.nomore);
            } else {
                if (downLoadFile_adapter != null) {
                    serverFileList.clear();
                    refreshFileList();
                    Toast.makeText(LaserLight_DownLoadFile_Activity.this, getString(R.string.laserlight_uploadfile_dirnofiles_txt), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Canonical paths collapse "." and ".." segments before comparing. The trailing separator
     * stops a sibling folder such as "Font2" from matching "Font", and an IOException counts as
     * outside.
     */
    private boolean isInsideDir(String dirPath, String filePath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Radio mode must be set before the adapter redraws, so the rows render with the selection
     * style of the current category.
     */
    private void refreshFileList() {
        checkRadio();
        downLoadFile_adapter.updateData(serverFileList);
        downLoadFile_adapter.notifyDataSetChanged();
    }

    private List<String> getFileTypes() {
        List<String> typeList = new ArrayList<String>();
        String[] fileTypes = this.getResources().getStringArray(R.array.spiner_updownloadfiles_arr);
        for (String typeStr : fileTypes) {
            typeList.add(typeStr);
        }
        return typeList;
    }

    /**
     * Passed to the adapter, which calls it with start and finish states; side swiping and
     * select-all are disabled from start until finish.
     */
    private ITaskState iTaskState = new ITaskState() {
        @Override
        public void returnTaskState(int taskState) {
            if (taskState == ITaskState.start) {
                wlv_downloadfiles.setSideState(false);
                chk_selectAllFiles.setEnabled(false);
            } else if (taskState == ITaskState.finish) {
                wlv_downloadfiles.setSideState(true);
                chk_selectAllFiles.setEnabled(true);
            }
        }
    };

    /**
     * Config files use single selection, so select-all is disabled for them and enabled again for
     * every other category.
     */
    private void checkRadio() {
        if(curSelDirName.equals("ConfigFiles"))
        {

            downLoadFile_adapter.setRadio(true);
            chk_selectAllFiles.setEnabled(false);
        }
        else
        {
            downLoadFile_adapter.setRadio(false);
            chk_selectAllFiles.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_goBack:
                exitActivity();
                break;
            case R.id.tv_fileType:
                // The spinner opens only when no download task exists or the task is Free, so the
                // category cannot change under a running download.
                TaskState downLoadFiles_TaskState = downLoadFile_adapter.getDownLoadFilesTaskState();
                if (downLoadFiles_TaskState == null || downLoadFiles_TaskState == TaskState.Free) {
                    mSpinerPopWindow.setWidth(tv_fileType.getWidth());
                    mSpinerPopWindow.showAsDropDown(tv_fileType);
                    setTextImage(R.drawable.icon_up);
                } else {
                    Toast.makeText(LaserLight_DownLoadFile_Activity.this, getString(R.string.laserlight_updownloadfile_working_cannotchange_txt), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_downLoadFiles:
                // The adapter receives the category's server directory URL ending in "/", and the
                // list's side state is turned off before it is called.
                wlv_downloadfiles.setSideState(false);
                downLoadFile_adapter.downLoadFiles(serverDownLoadFileDirUrl + curSelDirName + "/");
                break;
        }
    }

    private void setTextImage(int resourceID) {
        Drawable drawable = getResources().getDrawable(resourceID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tv_fileType.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Stops the adapter's downloads before the activity closes; the null check covers the case
     * where onCreate returned before init.
     */
    @Override
    public void finish() {
        if (downLoadFile_adapter != null) {
            downLoadFile_adapter.exitDownLoadFiles();
        }
        super.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * While a download runs, asks for confirmation and finishes only on yes; with no task or a
     * Free one it finishes at once.
     */
    private void exitActivity() {
        TaskState downLoadFiles_TaskState = downLoadFile_adapter.getDownLoadFilesTaskState();
        if (downLoadFiles_TaskState != null && downLoadFiles_TaskState != TaskState.Free) {
            if (builder != null && builder.create().isShowing()) return;
            builder = new CustomDialog.Builder(this);
            builder.setMessage(getString(R.string.laserlight_updownloadfile_outask_txt));
            builder.setTitle(getString(R.string.title_alert));
            builder.setPositiveButton(getString(R.string.system_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(getString(R.string.system_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            finish();
        }
    }

    CustomDialog.Builder builder;

    /**
     * Set by onRefresh, onLoadMore and selectFileType before each request and read later in the
     * asynchronous response, so it must be set before getFiles is called.
     */
    private boolean mIsLoadMore = false;

    /**
     * Refresh reloads from index 0 and covers everything loaded so far: with 45 items it asks for
     * 0 to 44, and with 10 items for 0 to 29. stopRefresh runs right after the request is sent,
     * not when the response arrives.
     */
    @Override
    public void onRefresh() {
        TaskState downLoadFiles_TaskState = downLoadFile_adapter.getDownLoadFilesTaskState();
        if (downLoadFiles_TaskState == null || downLoadFiles_TaskState == TaskState.Free) {
            mIsLoadMore = false;
            getFiles(0, serverFileList.size() > LOAD_COUNT ? serverFileList.size() - 1 : LOAD_COUNT - 1);
            wlv_downloadfiles.stopRefresh();
        } else {
            Toast.makeText(LaserLight_DownLoadFile_Activity.this, getString(R.string.laserlight_updownloadfile_working_cannotchange_txt), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Load-more continues from the current size, so with 30 items it asks for 30 to 59.
     * stopLoadMore runs right after sending, and the footer's no-more state is set later by
     * loadingSuccess.
     */
    @Override
    public void onLoadMore() {
        TaskState downLoadFiles_TaskState = downLoadFile_adapter.getDownLoadFilesTaskState();
        if (downLoadFiles_TaskState == null || downLoadFiles_TaskState == TaskState.Free) {
            mIsLoadMore = true;
            getFiles(serverFileList.size(), serverFileList.size() + LOAD_COUNT - 1);
            wlv_downloadfiles.stopLoadMore();
        } else {
            Toast.makeText(LaserLight_DownLoadFile_Activity.this, getString(R.string.laserlight_updownloadfile_working_cannotchange_txt), Toast.LENGTH_SHORT).show();
        }
    }
}
