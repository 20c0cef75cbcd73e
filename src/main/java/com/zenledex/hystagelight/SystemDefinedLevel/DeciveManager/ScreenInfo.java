/*
 * Holds three pixel values, set once in the constructor and only read afterwards: screen width,
 * screen height and status bar height, as DeviveMessages.getScreenInfo measures them.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager;

/**
 * 屏幕的宽、高和状态栏高度（像素）
 */
public class ScreenInfo {
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;

    public ScreenInfo(int screenWidth, int screenHeight, int statusBarHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.statusBarHeight = statusBarHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
