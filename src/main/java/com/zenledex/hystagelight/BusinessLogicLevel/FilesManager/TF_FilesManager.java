/*
 * Manages binary TF1 files kept in a TF1 folder under the laser-light base directory. saveFile
 * takes a bare name, appends the .tf1 suffix and writes the bytes through the inherited
 * filesManager. openFile instead takes a full path and reads it through the static
 * FilesManager.readFile. getInstance returns one shared instance and destroy clears it.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;

import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;

/**
 * 本机所有TF文件的提供者
 */
public class TF_FilesManager extends LaserLightFilesManager {

    private static TF_FilesManager tf_filesManager = null;
    public static final String TF1_FILE_DIRNAME = "TF1";
    public static final String TF1_FILE_SUFFIXNAME = ".tf1";
    public static final String TF1_FILE_DEVICETYPE = "LS01";

    private TF_FilesManager(Context mContext) {
        super(mContext);
    }

    public static TF_FilesManager getInstance(Context mContext)
    {
        if(tf_filesManager == null)
        {
            synchronized(TF_FilesManager.class)
            {
                if (tf_filesManager == null){
                    tf_filesManager = new TF_FilesManager(mContext);
                }
            }
        }
        return tf_filesManager;
    }

    /**
     * Returns the same TF1 folder name as getTF_FileDirName, so the configured type and the folder
     * name always match.
     */
    public static String getCurConfigTFFileType()
    {
        return TF_FilesManager.TF1_FILE_DIRNAME;
    }

    public String getTF_FilesDirPath() {
        return super.getLaserLightDirPath() + getTF_FileDirName() + "/";
    }

    public static String getTF_FileDirName()
    {
       return TF_FilesManager.TF1_FILE_DIRNAME;
    }

    public static String getTF_FileSuffName()
    {
        return TF_FilesManager.TF1_FILE_SUFFIXNAME;
    }


    /**
     * Example: filename show1 gives base/TF1/show1.tf1, so pass the name without a folder or
     * suffix.
     */
    public int saveFile(byte[] contents,String filename) {
        String filePath = getTF_FilesDirPath()+filename+getTF_FileSuffName();
        return filesManager.saveFile(filePath, contents);
    }


    public byte[] openFile(String fileSrc) {

        return FilesManager.readFile(fileSrc);
    }

    public static void destroy()
    {
        tf_filesManager = null;
    }

}
