/*
 * Reads, writes, appends and deletes files by full path, and reports the outcome of writes and
 * appends as FileErrorType codes. Static helpers find the external storage root and a fixed
 * application folder beneath it. The saveFile overloads funnel into one another: name parts are
 * joined into a single path, text is encoded to bytes, and the byte version does the actual write.
 * Read and write failures are caught inside each method and turned into error codes or default
 * return values.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.FilesManager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FilesManager {

    private static final String SYSTEM_DIRECTORYPATH_NAME = "Nothing_Com";
    private Context curContext;
    private FileHelper fileHelper;

    /**
     * sd卡的根目录
     */
    public static String getSDcardPath() {
        String sdDir = null;
        // Storage counts only when its state is exactly mounted, so read-only or removed media
        // leave the result null.
        boolean sdCardExit = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExit) {
            sdDir = Environment.getExternalStorageDirectory().toString();
        }
        return sdDir;
    }

    /**
     * 系统文件目录的根路径,含/
     */
    public static String getSystemDirectoryPath() {

        String sdDir = getSDcardPath();// sd卡根目录
        // Throwing here stops string concatenation from producing a path that begins with "null/".
        if (sdDir == null)
            throw new NullPointerException("未连接SD卡");
        // A storage root of "/sd" gives "/sd/Nothing_Com/", with the trailing slash so callers can
        // append a file name directly.
        return (sdDir + "/" + SYSTEM_DIRECTORYPATH_NAME + "/");
    }

    /**
     * 初始化
     *
     * @param context
     */
    public FilesManager(Context context) {
        curContext = context;

        fileHelper = new FileHelper(curContext);
    }

    /**
     * 向指定路径下写入指定内容
     *
     * @param filePathName
     * @param fileName
     * @param fileType
     * @param content
     * @param charset
     * @return
     */
    public int saveFile(String filePathName, String fileName, String fileType,
                        String content, String charset) {

        // fileType is appended directly, so it must carry its own dot: "a", "b", ".txt" gives
        // "a/b.txt".
        String filePathNameFinal = filePathName + File.separator + fileName + fileType;

        return this.saveFile(filePathNameFinal, content, charset);
    }

    /**
     * 创建新文件并将指定内容写入文件
     *
     * @param filePathNameFinal
     * @param content
     * @param charSet
     * @return
     */
    public int saveFile(String filePathNameFinal, String content, String charSet) {
        byte[] bContent = null;

        try {
            // 将字符串转换为byte数组
            bContent = content.getBytes(charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return saveFile(filePathNameFinal, bContent);
    }

    /**
     * 保存文件
     *
     * @param filePathName 保存路径及文件名
     * @return 是否成功
     */
    public int saveFile(String filePathName, byte[] content) {
        // The code starts as a failure, and only reaching the end of the try block sets SUCCESS.
        int nState = FileErrorType.Err_SAVEFAIL;

        try {
            File file = new File(filePathName);

            // FileOutputStream then truncates the file, so any existing content is replaced rather
            // than extended.
            if (!file.exists() || file.isDirectory()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);

            fos.write(content);

            fos.close();

            nState = FileErrorType.SUCCESS;
        } catch (IOException e) {

        }

        return nState;
    }

    /**
     * 删除文件
     *
     * @param filePathName 文件路径及文件名
     * @return 是否成功删除
     */
    public boolean deleteFile(String filePathName) {
        return FileHelper.delFile(filePathName);
    }

    /**
     * Reads the whole file as text in the given charset into a buffer sized by available(). On an
     * IOException, including a missing file or an unknown charset, the initial empty string is
     * returned.
     */
    public String openFile(String filePathName, String strCharSet) {
        String fileContent = "";

        try {
            File file = new File(filePathName);

            FileInputStream fis = new FileInputStream(file);

            int nLen = fis.available();

            byte[] buffer = new byte[nLen];

            fis.read(buffer);

            fileContent = new String(buffer, strCharSet);

            fis.close();
        } catch (IOException e) {

        }

        return fileContent;
    }


    /**
     * This is the static byte version of openFile. If the file cannot be opened, it returns null
     * and prints the stack trace.
     */
    public static byte[] readFile(String filePathName) {
        byte[] byte_File = null;

        try {
            File file = new File(filePathName);

            FileInputStream fis = new FileInputStream(file);

            int nLen = fis.available();

            byte_File = new byte[nLen];

            fis.read(byte_File);

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return byte_File;
    }


    public int appendFileContext(String folderPathName, String folderName,
                                 String fileName, String content) {
        // The path separator joins the folder and file names. No extension is added.
        String filePathNameFinal = folderPathName + File.separator + folderName + File.separator
                + fileName;

        return appendFileContext(filePathNameFinal, content);
    }


    public int appendFileContext(String filePathNameFinal, String content) {
        int nState = FileErrorType.Err_APPENDFAIL;

        try {
            // The second argument turns on append mode, so new text goes after the existing
            // content and a missing file is created. No charset is passed, so the platform default
            // is used.
            FileWriter fw = new FileWriter(filePathNameFinal, true);

            fw.write(content);
            fw.close();

            nState = FileErrorType.SUCCESS;
        } catch (IOException e) {

        }

        return nState;
    }
}
