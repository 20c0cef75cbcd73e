package com.zenledex.hystagelight.ModelLevel;

/**
 * 文件信息类
 * 
 */
public class FileMessage {
	/** 文件名 */
	public String fileName;
	/** 文件路径 */
	public String filePath;
	/** 是否为文件（若false即为文件夹） */
	public boolean isFile;
}
