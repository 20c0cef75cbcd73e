/*
 * Posts a system notification with a title, text and sound that, when tapped, opens the given
 * activity class and then clears itself. The context passed to the constructor is held and reused
 * for the notification manager, the builder and the launch intent on every call.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenledex.hystagelight.R;

public class Notice {

    private Context context;

    public Notice(Context context) {
        this.context = context;
    }

    /**
     * Calling again with the same noticeID replaces the notification already shown under that id
     * rather than adding a second one.
     */
    public void ShowNotice(int noticeID, String noticeHeader, String content, Class<?> cls) {
        //获取通知管理器
        NotificationManager nManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //生成一个建造者
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.laserlight_icon);
        builder.setContentTitle(noticeHeader);//设置该推送包含的标题
        builder.setContentText(content);//设置内容内容

        //被推送消息的点击事件（点击消息后，启动指定的Activity）
        Intent intent = new Intent(context, cls);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the intent is fired from outside an activity, and
        // RESET_TASK_IF_NEEDED together with the launcher category makes a tap bring the app's
        // task forward the way a launcher tap would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        //转换到PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        builder.setContentIntent(pendingIntent);//设置推送消息点击后发起的意图

        //通过getNotification()生成一个Notification对象
        Notification notification = builder.getNotification();

        // Plain assignment overwrites any flag bits the builder set, leaving only auto-cancel, so
        // the notification disappears once tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        // 显示这个通知
        nManager.notify(noticeID, notification);

    }
}
