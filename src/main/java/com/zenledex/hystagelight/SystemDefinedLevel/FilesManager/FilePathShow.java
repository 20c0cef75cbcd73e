/*
 * Display data for one node of a file path tree.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.FilesManager;

/**
 * 文件路径树上的显示数据
 *
 */
public class FilePathShow {

    public boolean isTopDir = false;//判断是否是顶级目录
    public boolean isRootDir = false;//是否是根目录
    public String filePathValue = "";// 目录显示名称

    public FilePathShow() {

    }

    /**
     * A root node that is not top gives "Root >>", and a top node named "a" gives plain "a".
     */
    public String getFilePathValueTxt() {
        String strValue = filePathValue;
        if (isRootDir) {
            strValue = "Root";
        }
        if (!isTopDir) {
            strValue += " >>";
        }
        return strValue;
    }
}
