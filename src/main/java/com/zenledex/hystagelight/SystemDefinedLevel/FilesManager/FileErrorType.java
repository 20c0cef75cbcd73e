/*
 * Integer result codes for file operations: zero means success, and each kind of failure has its
 * own negative value.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.FilesManager;

/**
 * 文件操作结果码
 * 
 */
public class FileErrorType 
{
	public static final int SUCCESS = 0;
	public static final int Err_NOFILE = -1;
	public static final int Err_CREATEFILEFAIL = -2;
	public static final int Err_SAVEFAIL = -3;
	public static final int Err_OPENFAIL = -4;
	public static final int Err_READFAIL = -5;
	public static final int Err_APPENDFAIL = -6;
	public static final int Err_HAVEDFILE = -7;
}
