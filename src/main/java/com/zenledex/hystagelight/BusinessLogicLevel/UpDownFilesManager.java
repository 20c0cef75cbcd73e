/*
 * Builds lists of local files for upload and sharing. Each list method first calls
 * FileHelper.isExistCreatePath on the relative directory, then asks FileHelper for the files
 * matching fileExArrStr; upload entries start unchecked with progress 0.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import com.zenledex.hystagelight.ModelLevel.UpDownLoadFileBaseItem;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class UpDownFilesManager {
    /**
     * A relative web API path; nothing in this class reads it.
     */
    public static final String WEPAPI_UPDOWNLOADFILE_URL = "api/UpDownLoadFiles";
    public UpDownFilesManager() {
    }

    /**
     * 获取本地上传文件列表
     * */
    public List<UpDownLoadFileBaseItem> getLocalUpLoadFileList(String dirRelaPath,String fileExArrStr) {
        FileHelper.isExistCreatePath(dirRelaPath);
        /** 获取文件路径列表 */
        List<String> filesSrc = FileHelper.getDirFilesSrc(dirRelaPath, fileExArrStr);

        List<UpDownLoadFileBaseItem> localUpLoadFileList = new ArrayList<>();
        for (String fileSrc : filesSrc) {
            UpDownLoadFileBaseItem vm = new UpDownLoadFileBaseItem();
            vm.setChecked(false);
            // The name is the text after the last '/': "docs/a.txt" gives "a.txt", and a path
            // without '/' is kept whole because lastIndexOf returns -1.
            vm.setFileName(fileSrc.substring(fileSrc.lastIndexOf("/") + 1));
            vm.setPath(fileSrc);
            vm.setProgress(0f);
            localUpLoadFileList.add(vm);
        }
        return localUpLoadFileList;
    }

    /**
     * 本地可分享的文件名称列表
     * */
    public List<String> getLocalFileNameList(String dirRelaPath,String fileExArrStr) {
        FileHelper.isExistCreatePath(dirRelaPath);
        /** 获取文件名称列表 */
        List<String> filesName = FileHelper.getDirFilesName(dirRelaPath, fileExArrStr, true);
        return filesName;
    }

    /**
     * 服务器端文件列表（空实现）
     * */
    public void getServerDirFilesName(String dirRelaPath,String fileExArrStr) {

    }
}
