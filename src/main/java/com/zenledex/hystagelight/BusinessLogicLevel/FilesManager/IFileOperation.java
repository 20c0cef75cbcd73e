package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

/**
 * Whole-file save and open as strings. The file is given by its full path, with the name of the
 * character set to use.
 */
public interface IFileOperation {

    /**
     * 保存文件，取代原有旧文件
     * @param fileSrc 文件路径
     * @param contents 文件内容
     * @param encodedName 字符集名称
     * @return
     */
    public int saveFile(String fileSrc, String contents, String encodedName);

    /**
     * 打开文件
     * @param fileSrc 文件路径
     * @param encodedName 字符集名称
     * @return
     */
    public String openFile(String fileSrc,String encodedName);

}
