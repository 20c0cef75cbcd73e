/*
 * Gives the folder that holds font files, which is the Font subfolder of the laser light folder,
 * through one shared instance. getInstance creates that instance on first use with that call's
 * context, and destroy clears it so the next call builds a new one.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;

/**
 * 字体文件管理类
 */

public class FontFilesManager extends LaserLightFilesManager {

    private static FontFilesManager fontFilesManager;
    public static final String FONT_DEFDIRNAME="Font";
    public static final String FONT_SUFFIXNAME=".ttf";//文件保存后缀名

    /**
     * 是DCL双重检验模式（double check)
     *
     * @return
     */
    public static FontFilesManager getInstance(Context context){
        if (fontFilesManager == null) {
            synchronized (FontFilesManager.class) {
                if (fontFilesManager == null) {
                    fontFilesManager = new FontFilesManager(context);
                }
            }
        }
        return fontFilesManager;
    }

    private FontFilesManager(Context context) {
        super(context);
    }
    /**
     * 获取字体默认路径
     *
     */
    public String getFontFilesDirPath() {
        // Ends with a slash so a font file name can be appended directly.
        return getLaserLightDirPath()+FONT_DEFDIRNAME+"/";
    }

    /**
     * 销毁对象
     */
    public static void destroy(){
        fontFilesManager=null;
    }

}
