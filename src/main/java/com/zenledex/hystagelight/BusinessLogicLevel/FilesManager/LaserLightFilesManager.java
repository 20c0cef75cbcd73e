/*
 * Extends BaseFilesManager with the laser light folder under the base directory and with the
 * upload service address; the config and font managers build their folders on it.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;

import com.zenledex.hystagelight.GlobalConfig;

/**
 * 镭射灯内容文件管理器
 */

public class LaserLightFilesManager extends BaseFilesManager {

    public LaserLightFilesManager(Context context) {
        super(context);
    }

    /**
     * getLaserLightDirPath appends this name.
     */
    public static final String LASERLIGHT_DIRNAME="JGDFiles";

    /**
     * 获取镭射灯默认路径
     * @return
     */
    public String getLaserLightDirPath(){
        // Ends with a slash, like getDirPath, so subfolder names are appended directly.
        return BaseFilesManager.getDirPath()+LASERLIGHT_DIRNAME+"/";
    }

    /**
     * 获取文件上传服务路径
     * @return
     */
    public String getFilesApiUrl() {
        return GlobalConfig.serverUrl("http://files.example/api/UpDownLoadFiles");
    }
}
