/*
 * Restarts the app: on the matching broadcast action it looks up this package's launch intent and
 * starts it in a new task.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.AutoStartApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "install_and_start" alarm that UpdateManager.setAutoStart sets before installing a
 * new version, and starts the app again.
 */
public class StartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"install_and_start".equals(intent.getAction())) return;
        // Null when the package has no launcher activity; nothing is started then.
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (start == null) return;
        // Required because a receiver's Context is not an Activity.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
