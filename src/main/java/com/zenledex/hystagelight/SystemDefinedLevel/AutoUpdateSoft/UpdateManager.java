/*
 * Checks a server for a newer app version, then downloads and installs the package. checkVersion
 * fetches a JSON text file and compares its versionCode with the installed one. downloadPackage
 * saves the package to external storage through an asynchronous HTTP client, and popInstall hands
 * the saved file to the system installer. Results flow back only through the UpdateCallback given
 * at construction. savefolder is set only by downloadPackage, so popInstall and silentInstall rely
 * on a download having started first.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.AutoUpdateSoft;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.AutoStartApp.StartReceiver;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现检查更新 和 后台无界面下载 并触发安装
 */
public class UpdateManager {
    /*存放更新文件的服务器文件夹名称*/
    private static final String UPDATEFILE_DOWNDIR = "app/";
    /*检查升级的版本链接*/
    private static final String UPDATE_CHECKSVRURL = UPDATEFILE_DOWNDIR + "update_verson.txt";
    /**
     * Holds only the instance created by getInstance; objects built with the constructor are not
     * stored here.
     */
    private static UpdateManager mUpdateManager;
    /**
     * Static and reassigned by setApkFileUrl, so a changed save name applies to every instance.
     */
    private static String UPDATE_SAVENAME = "hyst.apk";/*存放更新文件的文件名称*/
    private Context mContext;
    private AsyncHttpClient client;/*异步访问类  */
    private UpdateCallback callback;/*升级相关的回调 */
    private String updateVersionFileSrc = "";
    private String apkFileUrl = "";
    private String savefolder = "";
    private String cmd_install = "pm install -r ";
    private String cmd_uninstall = "pm uninstall ";
    private FileAsyncHttpResponseHandler mFileAsyncHttpResponseHandler;
    /*异步httpHandler  检查升级*/
    TextHttpResponseHandler downLoadVersionFileHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                if (statusCode == 200) {/* HTTP返回时正常的  */
                    // The body must be a JSON object with an integer versionCode and strings
                    // versionName and versionInfo. A missing key or malformed text throws
                    // JSONException, which is reported as a failure.
                    JSONObject json = new JSONObject(responseString);
                    int versionCode = json.getInt("versionCode");
                    String versionName = json.getString("versionName");
                    String versionInfo = json.getString("versionInfo");
                    // Only a strictly greater server code counts as an update; for example, server
                    // 12 against installed 12 gives false.
                    boolean isUpdate = versionCode > System_Util.getVersionCode(mContext);
                    callback.checkUpdateCompleted(isUpdate, versionName, versionInfo);
                } else
                    onFailure(statusCode, headers, responseString, null);
            } catch (JSONException e) {
                onFailure(statusCode, headers, responseString, null);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(mContext, mContext.getString(R.string.system_connectserver_failurestate_txt), Toast.LENGTH_SHORT).show();
        }
    };

    public UpdateManager(Context ctx, UpdateCallback callback) {
        this.mContext = ctx;
        this.callback = callback;
        initUpdateUrls();
        client = new AsyncHttpClient();
    }

    /**
     * 单例获取升级实例
     *
     * @param ctx
     * @param callback
     * @return
     */
    public static UpdateManager getInstance(Context ctx, UpdateCallback callback) {
        if (mUpdateManager == null) {
            synchronized (UpdateManager.class) {
                if (mUpdateManager == null) {
                    mUpdateManager = new UpdateManager(ctx, callback);
                }
            }
        }
        return mUpdateManager;
    }

    /**
     * 获取APK的升级URL
     */
    private void initUpdateUrls() {
        // The package URL is the version-file URL with its last path segment swapped for the save
        // name, so app/update_verson.txt becomes app/hyst.apk on the same server base.
        apkFileUrl = GlobalConfig.serverUrl("http://www.update-server.example/") + UPDATE_CHECKSVRURL.replace(UPDATE_CHECKSVRURL.substring(UPDATE_CHECKSVRURL.lastIndexOf("/") + 1), UPDATE_SAVENAME);
        updateVersionFileSrc = GlobalConfig.serverUrl("http://www.update-server.example/") + UPDATE_CHECKSVRURL;
    }

    /**
     * 检查新版本
     */
    public void checkVersion() {
        // The version file is decoded as GBK text; the charset is set again before every request.
        downLoadVersionFileHandler.setCharset("GBK");
        client.get(updateVersionFileSrc, downLoadVersionFileHandler);
    }

    /**
     * 下载升级文件
     */
    public void downloadPackage() {
        // When no storage path is returned, nothing is downloaded and no callback fires.
        String sdcard = FilesManager.getSDcardPath();//获取SD卡路径
        if (sdcard != null) {
            savefolder = sdcard.toString();
            String filePath = savefolder + "/" + UPDATE_SAVENAME;
            File saveFile = new File(filePath);
            try {
                // createNewFile returns false for an existing file and throws only on I/O error,
                // so an existing file is kept and handed to the handler.
                saveFile.createNewFile();
            } catch (IOException e) {
                callback.downloadCompleted(false, "createNewFileFailure");
                return;
            }
            mFileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(saveFile) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    callback.downloadCompleted(false, "downLoadFailure");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // A success with a non-200 status is routed to onFailure with a null
                    // throwable, giving the same downLoadFailure callback.
                    if (statusCode == 200)
                        callback.downloadCompleted(true, "downLoadSuccess");
                    else
                        onFailure(statusCode, headers, null, file);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    if (totalSize > 0) {/*服务器未给出长度时无法算出百分比*/
                        // The ratio is taken as a double before truncation; for example, 512 of
                        // 2048 bytes gives 0.25 * 100 = 25.
                        int percent = (int) ((bytesWritten * 1.0 / totalSize) * 100);/*向回调传递下载进度百分比*/
                        callback.downloadProgressChanged(percent);
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                    super.onRetry(retryNo);
                }
            };
            // The target is apkFileUrl, either the default from initUpdateUrls or one set through
            // setApkFileUrl.
            client.get(apkFileUrl, mFileAsyncHttpResponseHandler);
        }
    }

    /**
     * 设置下载的文件链接，并以链接中的文件名作为保存名称
     *
     * @param apkFileUrl
     */
    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        // The save name is the text after the last slash; for example, a URL ending in
        // /files/new.apk saves as new.apk.
        UPDATE_SAVENAME = this.apkFileUrl.substring(this.apkFileUrl.lastIndexOf("/") + 1);
    }

    /**
     * 取消下载
     */
    public void cancelDownLoad() {
        // Only notifies the callback; the client request is not touched here.
        callback.downloadCanceled();
    }

    /**
     * 弹出安装包
     */
    public void popInstall() {
        // Rebuilds the same path downloadPackage wrote to, from savefolder and UPDATE_SAVENAME.
        File apkfile = new File(savefolder, UPDATE_SAVENAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //弹出窗体 进行安装
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = getMIMEType(apkfile);
        // From API 24, a file Uri may not be passed to another app. A FileProvider content Uri
        // with a temporary read grant is used instead, and the authority must match a provider
        // declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.zenledex.hystagelight.fileprovider", apkfile);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//给目标应用一个临时授权
            intent.setDataAndType(apkUri, type);
        } else
            intent.setDataAndType(Uri.fromFile(apkfile), type);
        // FLAG_ACTIVITY_NEW_TASK, set earlier, lets this start from a context that is not an
        // Activity.
        mContext.startActivity(intent);
    }

    /**
     * 获取文件的MimeType
     *
     * @param file
     * @return
     */
    public String getMIMEType(File file) {
        String type = "";
        String fName = file.getName();
        // 取得扩展名
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        // The extension is the text after the last dot, lowercased; hyst.apk gives apk, and a name
        // with no dot is used whole. MimeTypeMap returns null for an unknown extension.
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        return type;
    }

    /**
     * 静默安装
     * 但没有检测到安装完成
     */
    public void silentInstall() {
        // The -r option makes pm replace the installed app while keeping its data.
        excuteSuCMD(cmd_install + savefolder + "/" + UPDATE_SAVENAME);
    }

    /**
     * 执行安装命令，只要获得权限，静默安装
     * @param CMD
     * @return
     */
    protected int excuteSuCMD(String CMD) {
        try {
            // Commands go to the stdin of a su shell. The trailing exit ends the shell so that
            // waitFor, which blocks the calling thread, can return. The result is the shell's exit
            // value, or -1 on any exception.
            Process pr = Runtime.getRuntime().exec("su");/*获取root权限 */
            DataOutputStream os = new DataOutputStream(pr.getOutputStream());
            os.writeBytes("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n");
            os.writeBytes(CMD + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            pr.waitFor();/* 检查是否执行完毕 ，当执行CMD命令时 会被阻塞*/
            return pr.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置下载安装好后 自动启动的 自启动标志
     * @param ctx
     */
    public void setAutoStart(Context ctx) {
        Intent intent = new Intent(ctx, StartReceiver.class);
        intent.setAction("install_and_start");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Fires 30000 ms (30 seconds) from now and wakes the device. FLAG_CANCEL_CURRENT with
        // request code 0 replaces any earlier pending broadcast for the same intent.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pendingIntent);
    }

    /**
     * Implemented by SoftVersionManager; each method is invoked from the HTTP response handlers or
     * from cancelDownLoad.
     */
    public interface UpdateCallback {
        /* 检查更新回调 */
        void checkUpdateCompleted(Boolean hasUpdate, String versionName, String updateMsg);

        /*下载进度条 */
        void downloadProgressChanged(int progress);

        void downloadCanceled();

        void downloadCompleted(Boolean sucess, CharSequence errMsg);
    }
}
