/*
 * Reads screen facts for layout code: getScreenInfo bundles the default display's pixel width and
 * height with the status bar height, and ExistSDCard is true exactly when
 * FilesManager.getSDcardPath returns a non-null path.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;

/**
 * 设备信息：屏幕尺寸、SD卡
 */
public class DeviveMessages {

    public static ScreenInfo getScreenInfo(Context context, WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int statusBarHeight = 0;
        // The status bar height is looked up by name among the platform's own dimen resources; an
        // id of 0 means it was not found, and the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return new ScreenInfo(metrics.widthPixels, metrics.heightPixels, statusBarHeight);
    }

    public static boolean ExistSDCard() {
        return FilesManager.getSDcardPath() != null;
    }
}
