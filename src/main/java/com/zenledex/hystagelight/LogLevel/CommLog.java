/*
 * Single shared logger that implements each ILog level by passing that level's list and cap from
 * BaseLog to addLog, with id 0 on every entry.
 */
package com.zenledex.hystagelight.LogLevel;

import android.content.Context;

/**
 * 日志类
 */

public class CommLog extends BaseLog implements ILog {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile CommLog commLog;
    private final int LOG_ID = 0;

    private CommLog(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used to build the instance; later calls return the same
     * object and ignore their argument.
     */
    public static CommLog getInstance(Context context) {
        if (null == commLog) {
            synchronized (CommLog.class) {
                if (null == commLog) {
                    commLog = new CommLog(context);
                }
            }
        }
        return commLog;
    }

    public void loga(final String tag, final String msg) {
        addLog(assertLogList, LOG_ASSERT_MAXCOUNT, LOG_ID, tag, msg);
    }

    public void logd(final String tag, final String msg) {
        addLog(debugLogList, LOG_DEBUG_MAXCOUNT, LOG_ID, tag, msg);
    }

    public void loge(final String tag, final String msg) {
        addLog(errorLogList, LOG_ERROR_MAXCOUNT, LOG_ID, tag, msg);
    }

    public void logi(final String tag, final String msg) {
        addLog(infoLogList, LOG_INFO_MAXCOUNT, LOG_ID, tag, msg);
    }

    public void logw(final String tag, final String msg) {
        addLog(warnLogList, LOG_WARN_MAXCOUNT, LOG_ID, tag, msg);
    }

    public void logv(final String tag, final String msg) {
        addLog(verboseLogList, LOG_VERBOSE_MAXCOUNT, LOG_ID, tag, msg);
    }
}
