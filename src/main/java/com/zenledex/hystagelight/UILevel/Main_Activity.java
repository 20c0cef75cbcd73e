/*
 * Shows a menu with a parallax header image; its one entry leads to a device-selection flow.
 * Device names come from a server file listing when the network is up, or else from names cached
 * in SharedPreferences, and are offered in a single-choice dialog. The chosen device's config file
 * is read from local storage if present; otherwise it is downloaded to that path, and the bundled
 * DQF6 asset is used if the download fails. The parsed result replaces GlobalConfig.deviceConfig
 * before the laser light screen opens. A first start also requests storage permission and checks
 * for a software update, and Back must be pressed twice within two seconds to end the process.
 */
package com.zenledex.hystagelight.UILevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.BusinessLogicLevel.DrawingManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.ConfigFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.FontFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.PatternFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.ProgramFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.SceneFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.SceneSequenceFilesManager;
import com.zenledex.hystagelight.Global;
import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.LogLevel.ILog;
import com.zenledex.hystagelight.LogLevel.LogsFactory;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.AutoUpdateSoft.SoftVersionManager;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.DeviveMessages;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.LoadingDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.ParallaxScollListView.ParallaxScollListView;
import com.zenledex.hystagelight.SystemDefinedLevel.Menu.Menu;
import com.zenledex.hystagelight.SystemDefinedLevel.Menu.MenuAdapter;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Network_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 激光灯控制系统
 */
@SuppressWarnings("deprecation")
public class Main_Activity extends Activity{
    /**
     * List that shows the menu; the header added in onCreate takes position 0, so menu entries
     * start at position 1.
     */
    private ParallaxScollListView menuListView=null;
    private List<Menu> menuList;
    /** 返回键事件 */
    private long exitTime=0;
    private ImageView img_header;
    /** 查询的Device名称集合 */
    private String[] deviceNames =null;
    ILog iLog;
    private LoadingDialog loadingDialog;

    /** Storage Permissions */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Set only inside the one-time block in init, and read by checkSoftVersion just after, so it
     * holds the device's SDK level whenever that check runs.
     */
    private int currentapiVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System_Util.configLanguage(this);
        setContentView(R.layout.main_activity);
        menuListView=(ParallaxScollListView)findViewById(R.id.paralv_menulist);
        View rootView = LayoutInflater.from(this).inflate(R.layout.system_parallaxscolllistview_header, null);
        img_header = (ImageView)rootView.findViewById(R.id.img_header_image);
        img_header.setImageResource(R.drawable.app_img_bg);
        // The header image is 250 dp high, converted to pixels for this screen; at a density of 2
        // that is 500 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,System_Dimen_Util.dip2px(this,250.0F));
        img_header.setLayoutParams(params);//负责背景动画的高度
        menuListView.setZoomRatio(2.0);//设置放大时的倍率
        menuListView.setParallaxImageView(img_header);
        // Adding the header shifts every adapter position by one, which the click listener in init
        // allows for.
        menuListView.addHeaderView(rootView);
        // Runs after the list and its header exist, because init sets the adapter and click
        // listener on menuListView.
        init();
    }

    /**
     * Asks for both storage permissions under request code 1, but only when write access is not
     * already granted; the request is asynchronous and the dialog's outcome is not awaited here.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Passes false, unlike the about screen, which passes true when the user asks for a check.
     */
    private void checkVersionUpdate() {
        new SoftVersionManager(this).checkVersion(false);
    }

    /**
     * Below Android M no runtime grant exists, so the update check always runs; on M and later it
     * runs only if write access was already granted, so a start that has just raised the
     * permission request skips it.
     */
    private void checkSoftVersion() {
        if(currentapiVersion < Build.VERSION_CODES.M) {
            checkVersionUpdate();
        } else {
            if ((ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) == PackageManager.PERMISSION_GRANTED) {
                checkVersionUpdate();
            }
        }
    }

    private void init() {
        // Screen size and density are stored globally before anything else in init.
        GlobalConfig.screenInfo =DeviveMessages.getScreenInfo(this,getWindowManager());//获取手机的高度、宽度等（dpi等）
        iLog = LogsFactory.createCommLog(this);
        // The menu has a single entry; its cls names the laser light screen, but a tap on it goes
        // through device selection and does not launch that class directly.
        menuList=new ArrayList<Menu>();
        Menu menu=new Menu();
        menu.menuIcon = R.drawable.laserlight_icon;
        menu.menuName = getResources().getString(R.string.select_device);
        menu.cls = LaserLight_Main_Activity.class;
        menuList.add(menu);
        MenuAdapter madapter = new MenuAdapter(this,menuList);
        menuListView.setAdapter(madapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored; position 1 is the single menu entry and
                // starts selectProducts; any later position would map to menuList index
                // position-1.
                if(position>0){
                    if (position==1){
                        selectProducts();
                    }else {
                        gotoActivity(position-1);
                    }
                }
            }
        });

        // Directories are prepared on every creation of this activity, not only on the first
        // start.
        initDir();
        SharedPreferences sharedPreferences = getSharedPreferences("DeviceConfig", MODE_PRIVATE);
        // With no stored value the two built-in names are used, giving the array {"DQF6","XL01"};
        // a stored value that the util treats as empty leaves deviceNames null.
        String deviceNameStr = sharedPreferences.getString("deviceNames", "DQF6,XL01");
        if (!System_DataType_Util.isEmptyOrNull(deviceNameStr)){
            deviceNames = deviceNameStr.split(",");
        }
        // Global.isInit is cleared afterwards, so the permission request and update check run once
        // per process even if this activity is created again.
        if (Global.isInit){
            currentapiVersion = android.os.Build.VERSION.SDK_INT;
            verifyStoragePermissions(this);
            checkSoftVersion();
            Global.isInit = false;
        }
    }

    /**
     * 选择支持产品
     */
    private void selectProductsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_device));
        // The first name is preselected; tapping any entry loads that device's config and closes
        // the dialog.
        builder.setSingleChoiceItems(deviceNames, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectDevice(deviceNames[which]);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the laser light screen with a slide-in animation; each config-loading path ends here
     * after setting GlobalConfig.deviceConfig.
     */
    private void gotoLaserLightActivity(){
        Intent intent = new Intent(this, LaserLight_Main_Activity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * 根据DeviceName加载配置文件
     * @param deviceName
     */
    private void selectDevice(String deviceName){
        ConfigFilesManager configFilesManager = ConfigFilesManager.getInstance(this);
        // The local path depends on the device name, the deviceType of the config currently in
        // GlobalConfig and the language in use; the same three values build the server URL below.
        final String deviveConfigFileSrc = configFilesManager.getConfigFileSrc(deviceName,
                GlobalConfig.deviceConfig.deviceType,System_Util.getUsedLanguage(this));
        // A file already at the path is used as is and no download is attempted.
        if (FileHelper.isExistFile(deviveConfigFileSrc)){
            loadDeviceConfig(deviveConfigFileSrc);
        }else{
            // The loading dialog is created here and dismissed by the download callbacks.
            loadingDialogShow();
            final File deviceConfigFile = new File(deviveConfigFileSrc);
            String deviceConfigFileUrl = configFilesManager.getServerSrc(deviceName,
                    GlobalConfig.deviceConfig.deviceType,System_Util.getUsedLanguage(this));
            AsyncHttpClient client = new AsyncHttpClient();
            // Both the response and the connect timeout are 20 seconds.
            client.setTimeout(20*1000);
            client.setConnectTimeout(20*1000);
            client.get(deviceConfigFileUrl,new FileAsyncHttpResponseHandler(deviceConfigFile) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file){
                    // The partial target file is removed so a later selection does not find it and
                    // treat it as a cached config; the bundled DQF6 asset is then loaded.
                    deleteTargetFile();
                    loadingDialog.dismiss();
                    loadDQF6ConfigFile();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // A success callback with any status other than 200 is routed through
                    // onFailure, so it also falls back to the bundled asset.
                    if (statusCode==200){
                        loadDeviceConfig(deviveConfigFileSrc);
                    }else{
                        onFailure(statusCode, headers,null, file);
                    }
                    loadingDialog.dismiss();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                }
            });
        }
    }

    /*读取assets中的文件内容*/
    private String getAssetsData(String fileName) {
        // Reads the whole asset into one buffer sized by available() and decodes it with the
        // platform default charset; an IOException yields an empty string.
        String result = "";
        try {
            InputStream in = getAssets().open(fileName);
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            in.close();
            result = new String(buffer);
        } catch (IOException e) {
        }
        return result;
    }

    private void loadDQF6ConfigFile(){
        // The asset name is built from the current config's languageTag; a tag of "en" gives
        // DQF6_LS01_en.txt.
        String deviceConfigFileData = getAssetsData("DQF6_LS01_" + GlobalConfig.deviceConfig.languageTag + ".txt");
        ConfigFilesManager configFilesManager = ConfigFilesManager.getInstance(this);
        GlobalConfig.deviceConfig = configFilesManager.getDeviceConfig(deviceConfigFileData);
        gotoLaserLightActivity();
    }

    /** 加载对应的设备配置文件 */
    private void loadDeviceConfig(String deviveConfigFileSrc) {
        // Reads the downloaded or cached file with the app's charset, parses it into a new device
        // config that replaces the global one, then opens the laser light screen.
        FilesManager fileManager= new FilesManager(this);
        String content = fileManager.openFile(
                deviveConfigFileSrc,System_Util.getCharsetName(this));
        ConfigFilesManager configFilesManager = ConfigFilesManager.getInstance(this);
        GlobalConfig.deviceConfig = configFilesManager.getDeviceConfig(content);
        gotoLaserLightActivity();
    }

    /**
     * 查询设备名称
     */
    private void selectProducts(){
        // With no cached names and no network only a toast is shown; with a network the server
        // list is always fetched, even when cached names exist; offline with cached names the
        // dialog opens directly.
        if (deviceNames==null && !System_Network_Util.isNetwork(this)){
            Toast.makeText(this, R.string.system_turnon_network_txt, Toast.LENGTH_SHORT).show();
        }else{
            if (System_Network_Util.isNetwork(this)){
                loadingDialogShow();
                RequestParams params = new RequestParams();
                // The query asks for the .txt files in the ConfigFiles folder under JGDFiles, from
                // index 0 with an end index of -1.
                params.put("startIndex", 0);
                params.put("endIndex", -1);
                params.put("proDirName", "JGDFiles");
                params.put("selDirName", "ConfigFiles");
                params.put("suffName", ".txt");
                String QueryDeviceNameUrl = ConfigFilesManager.getInstance(this).getFilesApiUrl();
                AsyncHttpClient client = new AsyncHttpClient();
                // The reply arrives in upLoadFilesHandler, which dismisses the loading dialog
                // shown just above.
                client.get(QueryDeviceNameUrl, params, upLoadFilesHandler);
            }else{
                selectProductsDialog();
            }

        }
    }

    private void loadingDialogShow(){
        // Not cancelable, so the user cannot leave the dialog while a request is running; the
        // field is replaced on each call, so the callbacks dismiss the most recent one.
        loadingDialog = LoadingDialog.createDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * 网络数据返回处理
     */
    TextHttpResponseHandler upLoadFilesHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // On a failed request the names already held are offered instead.
            loadingDialog.dismiss();
            selectProductsDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                loadingDialog.dismiss();
                JSONArray jsonArray = new JSONArray(responseString);
                getProducts(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not a JSON array is treated like a failure: the known names are offered.
                selectProductsDialog();
            }
        }
    };

    /**
     * 获取支持产品列表数据
     * @param jsonArray
     */
    private void getProducts(JSONArray jsonArray){
        // The handler passes a freshly parsed array, so in practice this check always passes.
        if (jsonArray!=null){
            List<String> deviceNamesList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String fileName = jsonArray.getJSONObject(i).getString("FileName");
                    // The device name is the text before the first underscore: "DQF6_LS01_en.txt"
                    // gives "DQF6". Entries without a FileName field are skipped.
                    String deviceName = fileName.split("_")[0];
                    // Each name is kept once, in order of first appearance, so several language
                    // files of one device give one entry.
                    if (!deviceNamesList.contains(deviceName)){
                        deviceNamesList.add(deviceName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Replaces the cached names; an empty reply array leaves an empty array here and
            // stores an empty string.
            deviceNames = deviceNamesList.toArray(new String[deviceNamesList.size()]);
            String deviceNameStr = "";
            for (String name:deviceNames) {
                // Names are joined with a trailing comma, which is stripped below: {"DQF6","XL01"}
                // becomes "DQF6,XL01", the same form that init splits.
                deviceNameStr += name + ",";
            }
            // 去掉末尾的逗号
            if (deviceNameStr.length() > 0){
                deviceNameStr = deviceNameStr.substring(0,deviceNameStr.length()-1);
            }
            saveDeviceNames(deviceNameStr);
            selectProductsDialog();
        }
    }

    /**
     * 保存设备名称
     * @param deviceNames
     */
    private void saveDeviceNames(String deviceNames){
        SharedPreferences sharedPreferences = getSharedPreferences("DeviceConfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceNames", deviceNames);
        // commit writes synchronously, so the names are stored before the dialog opens.
        editor.commit();
    }


    private void gotoActivity(int selectedMenu){
        // Opens the entry's activity with a slide animation, or shows a short toast when the entry
        // has no class.
        if(menuList.get(selectedMenu).cls !=null){
            Intent intent = new Intent(Main_Activity.this, menuList.get(selectedMenu).cls);
            startActivity(intent);
            Main_Activity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }else{
            Toast.makeText(Main_Activity.this,"Nothing",Toast.LENGTH_SHORT).show();
        }
    }

   /*
    *文件夹等系统路径初始化
    */
    private void initDir(){
        // The pattern, scene and scene-sequence managers have their instances discarded and
        // rebuilt with this activity before their folders are ensured; the config, program and
        // font managers are reused if they already exist.
        PatternFilesManager.destroy();
        PatternFilesManager patternFilesManager = PatternFilesManager.getInstance(this);
        patternFilesManager.initDir();
        SceneFilesManager.destroy();
        SceneFilesManager sceneFilesManager = SceneFilesManager.getInstance(this);
        FileHelper.isExistCreatePath(sceneFilesManager.getSceneFilesDirPath());
        SceneSequenceFilesManager.destroy();
        SceneSequenceFilesManager sequenceDetailFilesManager = SceneSequenceFilesManager.getInstance(this);
        sequenceDetailFilesManager.initDir();
        ConfigFilesManager configFilesManager = ConfigFilesManager.getInstance(this);
        FileHelper.isExistCreatePath(configFilesManager.getConfigFilesDirPath());
        ProgramFilesManager programFilesManager = ProgramFilesManager.getInstance(this);
        FileHelper.isExistCreatePath(programFilesManager.getProgramFileDirPath());
        FontFilesManager fontFilesManager = FontFilesManager.getInstance(this);
        FileHelper.isExistCreatePath(fontFilesManager.getFontFilesDirPath());

    }

    @Override
    protected void onDestroy() {
        // Shared managers are torn down before the framework's own teardown.
        destroyAll();
        super.onDestroy();
    }

    private void destroyAll(){
        // Each manager is checked first, so teardown only runs on one that already exists instead
        // of creating it through getInstance.
        if (CommHandleManager.getCommHandleManager()!=null){
            CommHandleManager commHandleManager = CommHandleManager.getInstance(this,null);
            commHandleManager.destroyComm();
        }
        if (DrawingManager.getmDrawingManager()!=null){
            DrawingManager drawingManager = DrawingManager.getInstance(this);
            drawingManager.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //返回键
            exit();
            // Back never reaches the default handling, so the activity is not finished here; exit
            // decides what happens.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit(){
        // A press more than 2000 ms after the last recorded one shows the toast and restarts the
        // window: a press at 10000 ms then one at 11500 ms (1500 apart) ends the process, while a
        // second press at 12500 ms (2500 apart) only shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.hystagelight_oneagain_out_txt), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // The whole process is killed, not just this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
