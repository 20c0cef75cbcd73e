/*
 * Static helpers over java.io.File that check, create, delete, rename and list files by path
 * string; each call builds a fresh File, so nothing is cached between calls. Failures come back as
 * false or as empty lists rather than exceptions. The two listing methods share listFiles, which
 * keeps only plain files ending in the suffix and sorts them, so both return entries in the same
 * order.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.FilesManager;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件与目录的判断、创建、删除、改名和列举。
 */
public class FileHelper {
    private Context context;

    public FileHelper(Context context) {
        this.context = context;
    }

    public static boolean isExistFile(String fileSrc) {
        return new File(fileSrc).isFile();
    }

    public static boolean isExistPath(String path) {
        return new File(path).isDirectory();
    }

    /**
     * 目录不存在则创建
     */
    public static boolean isExistCreatePath(String path) {
        File dir = new File(path);
        // Short-circuit: mkdirs runs only when the directory is missing, so an existing directory
        // returns true without touching the disk, and mkdirs also creates any missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 文件不存在则创建；创建后存在即返回true
     */
    public static boolean isExistCreateFile(String fileSrc) {
        File file = new File(fileSrc);
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    // Parents are made first because createNewFile throws IOException when the
                    // parent directory does not exist; the mkdirs result is ignored and the final
                    // exists check decides.
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The IOException is only printed, so false here means the file could not be made.
        return file.exists();
    }

    public static boolean delFile(String fileSrc) {
        return new File(fileSrc).delete();
    }

    public static boolean changeFileName(String oldSrc, String newSrc) {
        File oldFile = new File(oldSrc);
        // Returns false without trying when the old path is absent; otherwise the result is
        // renameTo's own success flag.
        return oldFile.exists() && oldFile.renameTo(new File(newSrc));
    }

    /**
     * 目录下以suffix结尾的文件的绝对路径
     */
    public static List<String> getDirFilesSrc(String dir, String suffix) {
        List<String> filesSrc = new ArrayList<>();
        for (File file : listFiles(dir, suffix)) {
            filesSrc.add(file.getAbsolutePath());
        }
        return filesSrc;
    }

    /**
     * 目录下以suffix结尾的文件名，withSuffix为false时去掉后缀
     */
    public static List<String> getDirFilesName(String dir, String suffix, boolean withSuffix) {
        List<String> filesName = new ArrayList<>();
        for (File file : listFiles(dir, suffix)) {
            String name = file.getName();
            // Stripping relies on listFiles having already matched the suffix, e.g. "a.txt" with
            // suffix ".txt" becomes "a"; an empty suffix matches every file and strips nothing.
            filesName.add(withSuffix ? name : name.substring(0, name.length() - suffix.length()));
        }
        return filesName;
    }

    private static List<File> listFiles(String dir, String suffix) {
        List<File> result = new ArrayList<>();
        // listFiles returns null when dir is missing or is not a directory, and that gives an
        // empty list instead of an exception.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            // File sorts by lexicographic pathname, so repeated listings of the same directory
            // come back in the same order.
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    result.add(file);
                }
            }
        }
        return result;
    }
}
