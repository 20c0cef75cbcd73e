/*
 * Connects update checking and downloading to the user interface. It owns an UpdateManager built
 * with its own callback, so results from checkVersion or downLoadFile come back through
 * updateCallback. A reported update opens a confirmation dialog. Accepting it starts the
 * status-bar progress at 0 and begins the download, and each progress percentage updates the
 * notification. A successful download clears the notification and asks UpdateManager to open the
 * package installer, while failure or cancellation only shows a short toast.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.AutoUpdateSoft;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.Notifications.UpdateVersionNotification;

public class SoftVersionManager {
    private boolean flag = false;/* 是否对升级链接检查标志位 */
    private UpdateVersionNotification mUpdateNotify;
    private Context mContext;
    private UpdateManager mUpdateManager;
    /**
     * The callback is created during field initialisation, before the constructor body runs, so it
     * already exists when it is handed to the UpdateManager constructor.
     */
    private UpdateManager.UpdateCallback updateCallback = new UpdateManager.UpdateCallback() {
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, String versionName, String versionInfo) {//检查入口
            // Nothing is shown when no newer version is reported.
            if (hasUpdate)
                showUpdateDialog(versionName, versionInfo);
        }

        @Override
        public void downloadProgressChanged(int progress) {/* 下载进度 回调 */
            mUpdateNotify.showNotifyProgress(progress);
        }

        @Override
        public void downloadCanceled() {/* 取消下载 */
            Toast.makeText(mContext, "DownLoad Canceled!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errMsg) {/*下载完成 回调 */
            if (sucess) {
                // The progress notification is removed before installing. On failure it is left in
                // place and errMsg is shown, so errMsg must be non-null, as every caller in
                // UpdateManager passes.
                mUpdateNotify.cancelNotifyProgress();
                mUpdateManager.popInstall();//完成下载后弹出安装
            } else
                Toast.makeText(mContext, errMsg.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    public SoftVersionManager(Context ctx) {
        mContext = ctx;
        mUpdateManager = new UpdateManager(ctx, updateCallback);
        mUpdateNotify = new UpdateVersionNotification(ctx);
    }

    private void showUpdateDialog(String versionName, String updateMsg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(updateMsg);
        builder.setTitle(versionName);
        builder.setPositiveButton(mContext.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification is started before the request, so later progress
                        // callbacks have something to update.
                        mUpdateNotify.showNotifyProgress(0);/*在状态栏 显示 下载状态 */
                        mUpdateManager.downloadPackage();
                        dialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 通过指定文件链接触发下载
     *
     * @param apkFileUrl
     */
    public void downLoadFile(String apkFileUrl, String vName, String vInfo) {
        // Skips the server version check. The given URL replaces the download target and the save
        // name (see setApkFileUrl), then the callback is driven directly with hasUpdate true, so
        // the same confirmation dialog appears.
        mUpdateManager.setApkFileUrl(apkFileUrl);
        updateCallback.checkUpdateCompleted(true, vName, vInfo);
    }

    /**
     * 供外部继承或者直接调用检查更新的方法
     * @param flag
     */
    public void checkVersion(boolean flag) {
        this.flag = flag;
        mUpdateManager.checkVersion();
    }
}
