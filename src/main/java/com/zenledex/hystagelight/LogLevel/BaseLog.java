/*
 * Collects log entries in memory, one bounded list per level, and can turn a list into JSON or
 * write a string to a file. Subclasses pass one of the six lists and its cap to addLog, which
 * builds the entry with the current time, puts it at the front and drops the oldest entry from the
 * back once the cap is reached. getJsonArrayLogs walks a list from front to back through
 * createJsonLog, so its JSON comes out newest first.
 */
package com.zenledex.hystagelight.LogLevel;

import android.content.Context;

import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志基类
 */
public abstract class BaseLog {
    /**
     * Created once in the constructor; saveLog is its only user here and always passes GBK as the
     * charset.
     */
    private FilesManager mFilesManager;

    public BaseLog(Context context){
        mFilesManager = new FilesManager(context);
    }

    protected final LinkedList<MyLog> assertLogList = new LinkedList<MyLog>();
    protected final LinkedList<MyLog> debugLogList = new LinkedList<MyLog>();
    protected final LinkedList<MyLog> errorLogList = new LinkedList<MyLog>();
    protected final LinkedList<MyLog> infoLogList = new LinkedList<MyLog>();
    protected final LinkedList<MyLog> verboseLogList = new LinkedList<MyLog>();
    protected final LinkedList<MyLog> warnLogList = new LinkedList<MyLog>();

    /**
     * Caps that subclasses pass to addLog; the info list keeps up to 1000 entries and every other
     * list 500.
     */
    protected final int LOG_ASSERT_MAXCOUNT = 500;
    protected final int LOG_DEBUG_MAXCOUNT = 500;
    protected final int LOG_ERROR_MAXCOUNT = 500;
    protected final int LOG_INFO_MAXCOUNT = 1000;
    protected final int LOG_VERBOSE_MAXCOUNT = 500;
    protected final int LOG_WARN_MAXCOUNT = 500;

    /**
     * 将mylog转换为JSON
     *
     * @param mylog
     * @return
     */
    protected JSONObject createJsonLog(MyLog mylog) {
        JSONObject jobj = null;
        // jobj is assigned before the puts, so a failing put returns a partly filled object rather
        // than null.
        try {
            jobj = new JSONObject();
            jobj.put("id", mylog.logId);
            jobj.put("date", mylog.logDate);
            jobj.put("tag", mylog.logTag);
            jobj.put("msg", mylog.logMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    protected JSONArray getJsonArrayLogs(LinkedList<MyLog> logs) {
        JSONArray jsonLogs = new JSONArray();
        for (MyLog log : logs) {
            jsonLogs.put(createJsonLog(log));
        }
        return jsonLogs;
    }

    protected void saveLog(String logName, String log) {
        mFilesManager.saveFile(logName, log, "GBK");
    }

    /**
     * 根据传进来的参数获得MyLog
     *
     * @param logId
     * @param tag
     * @param msg
     * @return
     */
    protected MyLog getMyLog(final int logId, final String tag, final String msg) {
        MyLog mylog = new MyLog();
        mylog.logId = logId;
        mylog.logDate = new Date();
        mylog.logTag = tag;
        mylog.logMsg = msg;

        return mylog;
    }

    protected void addLog(final LinkedList<MyLog> logs, final int maxCount, final int id, final String tag, final String msg) {
        MyLog mylog = getMyLog(id, tag, msg);
        // Trimming before adding keeps the size at most maxCount: with 500 held and a cap of 500,
        // the oldest is removed and the new entry brings the size back to 500.
        if (logs.size() >= maxCount) {
            logs.removeLast();
        }
        logs.addFirst(mylog);
    }
}
