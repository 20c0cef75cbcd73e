package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

/**
 * Whole-file save and open as strings. The directory and the file name are passed separately.
 */
public interface IFileOperation {

    /**
     * 保存文件，取代原有旧文件
     * @param dirPath 文件目录名称
     * @param fileName 文件名称
     * @param fileContent 文件内容
     * @return
     */
    public int saveFile(String dirPath, String fileName, String fileContent);

    /**
     * 打开文件
     * @param dirPath 文件目录名称
     * @param fileName 文件名称
     * @return
     */
    public String openFile(String dirPath,String fileName);

}
