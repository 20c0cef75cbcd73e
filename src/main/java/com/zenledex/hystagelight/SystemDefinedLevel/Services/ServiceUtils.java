/*
 * Schedules a service to be started repeatedly with an alarm and cancels that schedule again. Both
 * methods build the same intent from the service class and the action string, so the PendingIntent
 * made in stop matches the one registered in start. That match is what lets the alarm manager find
 * the schedule and cancel it.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用来设置定时执行后台服务的工具类。
 */
public class ServiceUtils {
    /*
     * 启动轮询服务。
     * 输入参数：
     * context：上下文。
     * seconds：执行的时间间隔，单位是秒。
     * cls：服务名。
     * action：执行请求。
     */
    public static void startPollingService(Context context,int seconds,Class<?> cls,String action){
        AlarmManager manager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context,cls);
        intent.setAction(action);
        PendingIntent pendingIntent=PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // The first start is due right away at the current elapsed time, then repeats every
        // seconds*1000 ms (5 gives 5000), computed in int arithmetic; ELAPSED_REALTIME does not
        // wake a sleeping device.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),seconds*1000, pendingIntent);
    }

    /**
     * 停止轮询服务。
     * 输入参数：
     * context:上下文环境。
     * cls：服务名。
     * action：执行请求。
     * 注意！！防止后台服务无规则运行，使用后一定要接着使用。
     */
    public static void stopPollingService(Context context,Class<?> cls,String action){
        AlarmManager manager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context,cls);
        intent.setAction(action);
        // The class, the action, request code 0 and the flag must all match the ones used in
        // startPollingService, or cancel finds no alarm to remove.
        PendingIntent pendingIntent=PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // The running instance is stopped first and then the alarm is cancelled, so no later tick
        // starts the service again.
        context.stopService(intent);
        manager.cancel(pendingIntent);
    }
}
