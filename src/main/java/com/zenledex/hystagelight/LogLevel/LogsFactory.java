/*
 * Hands out the shared CommLog instance, typed only as ILog.
 */
package com.zenledex.hystagelight.LogLevel;

import android.content.Context;

/**
 * 日志工厂
 */
public class LogsFactory {

    public static ILog createCommLog(Context context){
        return CommLog.getInstance(context);
    }
}
