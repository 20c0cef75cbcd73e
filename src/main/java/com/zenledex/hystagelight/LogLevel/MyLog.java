/*
 * Plain record for one log entry, filled by BaseLog.getMyLog and read by createJsonLog.
 */
package com.zenledex.hystagelight.LogLevel;

import java.util.Date;

/**
 * 日志类
 */

public class MyLog {
    public int logId;
    public Date logDate;
    public String logTag;
    public String logMsg;
}
